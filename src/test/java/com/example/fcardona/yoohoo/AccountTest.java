/*
 * Drives account flows through the app's own dialogs, against the local Parse Server. Static
 * helpers seed users, businesses, favorites and a map category through the SDK. Seeding tests then
 * call ParseUser.logOut, so the app starts anonymous. fromMap walks from the main screen through
 * the map to a business profile. dialogAfter, type and logIn operate the login and register
 * dialogs. The tests check server rows, toast texts, the favorite icon and the intent passed to
 * Facebook's login.
 */
package com.example.fcardona.yoohoo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign up, log in and the Facebook hand-over, from the dialogs of the tabs and of a profile. */
public class AccountTest extends AppTestCase {

    /** Signs up an account through the SDK; it stays the current user until ParseUser.logOut(). */
    static ParseUser account(String name, String first, String last) throws Exception {
        ParseUser user = new ParseUser();
        user.setUsername(name);
        // The password is "pw" plus the username, which is why the tests log in with "pwana" plus
        // the tag.
        user.setPassword("pw" + name);
        user.put("firstName", first);
        user.put("lastName", last);
        user.signUp();
        return ParseUser.getCurrentUser();
    }

    /** A saved business with the text fields its profile reads. */
    static ParseObject shop(String name) throws Exception {
        ParseObject business = TestData.business(name);
        for (String field : new String[]{"businessDescription", "phone", "email", "webSite", "facebookName"}) {
            business.put(field, "");
        }
        // Saving here gives the business an objectId, which the Favorites pointers and the map
        // category need.
        business.save();
        return business;
    }

    static void favorite(ParseUser user, ParseObject business) throws Exception {
        ParseObject favorite = new ParseObject("Favorites");
        favorite.put("user", user);
        favorite.put("business", business);
        favorite.save();
    }

    static List<ParseObject> favoriteRows(ParseObject business) throws Exception {
        // Counts favorites by business alone, so a row's user has to be checked separately.
        return ParseQuery.getQuery("Favorites").whereEqualTo("business", business).find();
    }

    /** A category named to sort last and made last, so that it is the map picker's last entry. */
    static String mapCategory(String tag, ParseObject... businesses) throws Exception {
        // The current milliseconds plus the test tag keep the name unique across runs, while the
        // "zz" start keeps it sorting last.
        String name = "zz" + System.currentTimeMillis() + " " + tag;
        ParseObject category = TestData.category(name);
        for (ParseObject business : businesses) TestData.inCategory(business, category);
        return name;
    }

    /** Opens a business of the category from the map: map item, picker, OK, a tap on its popup. */
    static BusinessProfileActivity fromMap(MainActivity main, String category, String business) throws Exception {
        // The map must not open until CategoriesFragment has stored this category in SpotApp, or
        // it would be missing from the picker.
        waitFor(() -> SpotApp.getContext().getCategories().stream().anyMatch(c -> c.getName().equals(category)));
        shadowOf(main).clickMenuItem(R.id.action_map);
        LocationActivity map = Robolectric.buildActivity(LocationActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        GoogleMap googleMap = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        waitFor(() -> googleMap.getOnMyLocationChangeListener() != null);
        Location here = new Location("gps");
        here.setLatitude(14.07);
        here.setLongitude(-87.19);
        // A fix is fed by hand only after the map has registered its listener, since there is no
        // real GPS on this host.
        googleMap.getOnMyLocationChangeListener().onMyLocationChange(here);
        NumberPicker picker = (NumberPicker) map.findViewById(R.id.number_picker);
        // The picker's value is an index into its displayed values, so the category name is turned
        // into its position.
        picker.setValue(Arrays.asList(picker.getDisplayedValues()).indexOf(category));
        map.findViewById(R.id.textView_Ok).performClick();
        waitFor(() -> googleMap.getMarkers().stream().anyMatch(m -> m.getTitle().equals(business)));
        for (Marker marker : googleMap.getMarkers()) {
            // Every marker whose title matches gets an info window click.
            if (marker.getTitle().equals(business)) googleMap.getOnInfoWindowClickListener().onInfoWindowClick(marker);
        }
        // The profile is built from the intent the map activity started, as the system would.
        return Robolectric.buildActivity(BusinessProfileActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();
    }

    static Dialog dialogAfter(Dialog previous) throws Exception {
        // The latest dialog must be a different one from previous; with null, any shown dialog
        // qualifies.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != previous);
        return ShadowDialog.getLatestDialog();
    }

    /** Signs up "leo"+tag (Leo Sol) through the register dialog reached from the login dialog just opened. */
    static void signUpLeo(String tag) throws Exception {
        Dialog login = dialogAfter(null);
        login.findViewById(R.id.textView_register).performClick();
        Dialog register = dialogAfter(login);
        type(register, R.id.editTextEmail, "leo" + tag + "@example.com");
        type(register, R.id.editTextUser, "leo" + tag);
        type(register, R.id.editTextName, "Leo");
        type(register, R.id.editTextLastName, "Sol");
        type(register, R.id.editTextPassword, "clave");
        type(register, R.id.editTextConfirmPassword, "clave");
        register.findViewById(R.id.btnRegister).performClick();
        // Sign-up succeeds only when both the register dialog and the login dialog under it have
        // closed.
        waitFor(() -> !register.isShowing() && !login.isShowing());
    }

    static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    static void logIn(Dialog login, String name, String password) {
        type(login, R.id.editTextUser, name);
        type(login, R.id.editTextPassword, password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    static int icon(Activity profile) {
        // Reads which drawable resource the favorites button's background came from, for
        // comparison with R.drawable.favorites or favoriteson.
        return shadowOf(profile.findViewById(R.id.btnFavorites).getBackground()).getCreatedFromResId();
    }

    static void assertToast(String text) throws Exception {
        // Polling runs the main looper, so the toast has time to appear before the text is
        // compared.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void assertFacebookLogin(Intent started) {
        assertEquals("com.facebook.FacebookActivity", started.getComponent().getClassName());
        // The permissions are compared as a set, so their order in the request does not matter.
        Object request = started.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        assertEquals(new HashSet<>(Arrays.asList("public_profile", "email", "user_birthday", "user_friends")),
                ReflectionHelpers.callInstanceMethod(request, "getPermissions"));
    }

    static MainActivity tab(int position) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(position);
        return main;
    }

    @Test
    public void signUpFromFavoritesTabCreatesTheAccount() throws Exception {
        MainActivity main = tab(1);
        // Tab 1 shows the no-favorites layout, with its login link, while no one is logged in.
        waitFor(() -> main.findViewById(R.id.layoutNoFavorites).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.textView_Login).performClick();
        Dialog login = dialogAfter(null);
        login.findViewById(R.id.textView_register).performClick();
        Dialog register = dialogAfter(login);

        type(register, R.id.editTextEmail, "eva" + tag + "@example.com");
        type(register, R.id.editTextUser, "eva" + tag);
        type(register, R.id.editTextName, "Eva");
        type(register, R.id.editTextPassword, "secreto");
        type(register, R.id.editTextConfirmPassword, "secreto");
        register.findViewById(R.id.btnRegister).performClick();
        // The first attempt leaves out the last name and must be refused with the form toast.
        assertToast("Se requiere completar el formulario!");
        type(register, R.id.editTextLastName, "Luna");
        // The confirmation differs only in the case of one letter, so the password check must be
        // case sensitive.
        type(register, R.id.editTextConfirmPassword, "secretO");
        register.findViewById(R.id.btnRegister).performClick();
        assertToast("Confirmación de contraseña inválida!");
        type(register, R.id.editTextConfirmPassword, "secreto");
        register.findViewById(R.id.btnRegister).performClick();

        waitFor(() -> !register.isShowing() && !login.isShowing());
        // After sign-up, the tab switches to the layout for a logged-in user who has no favorites.
        waitFor(() -> main.findViewById(R.id.layoutNoHasFavorites).getVisibility() == View.VISIBLE);
        ParseUser saved = ParseUser.getQuery().whereEqualTo("username", "eva" + tag).getFirst();
        assertEquals("Eva", saved.getString("firstName"));
        assertEquals("Luna", saved.getString("lastName"));
        assertEquals("eva" + tag + "@example.com", saved.getString("email"));
        // Logging in again with the typed password proves it was stored for the same user.
        assertEquals(saved.getObjectId(), ParseUser.logIn("eva" + tag, "secreto").getObjectId());
    }

    @Test
    public void logInFromFavoritesTabListsTheFavorites() throws Exception {
        ParseUser ana = account("ana" + tag, "Ana", "Paz");
        favorite(ana, shop("Cafe " + tag));
        favorite(ana, shop("Bar " + tag));
        ParseUser.logOut();

        MainActivity main = tab(1);
        waitFor(() -> main.findViewById(R.id.layoutNoFavorites).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.textView_Login).performClick();
        Dialog login = dialogAfter(null);
        // An empty password gives the required-fields toast, and a wrong one gives the verify
        // toast; only the third try succeeds.
        logIn(login, "ana" + tag, "");
        assertToast("Usuario y contraseña son requeridos!");
        logIn(login, "ana" + tag, "wrong");
        assertToast("Verifique usuario y contraseña");
        logIn(login, "ana" + tag, "pwana" + tag);

        ListView list = (ListView) main.findViewById(R.id.listBusiness);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertFalse(login.isShowing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutFavorites).getVisibility());
        // The names are compared as sets because the order of the two favorites is not fixed.
        assertEquals(new HashSet<>(Arrays.asList("Cafe " + tag, "Bar " + tag)), new HashSet<>(Arrays.asList(
                ((Business) list.getAdapter().getItem(0)).getName(), ((Business) list.getAdapter().getItem(1)).getName())));
    }

    @Test
    public void facebookLogInHandsOverWithTheFourPermissions() throws Exception {
        MainActivity main = tab(1);
        main.findViewById(R.id.textView_Login).performClick();
        Dialog favoritesLogin = dialogAfter(null);
        favoritesLogin.findViewById(R.id.btnFacebookParse).performClick();
        Intent facebook = shadowOf(main).getNextStartedActivity();
        assertFacebookLogin(facebook);
        // A cancelled Facebook result must end in the failed-registration toast.
        shadowOf(main).receiveResult(facebook, Activity.RESULT_CANCELED, null);
        assertToast("Fallo en el Registro!");

        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
        // Tab 3 adds an action_login menu item, and the test waits until the options menu contains
        // it.
        waitFor(() -> shadowOf(main).getOptionsMenu() != null && shadowOf(main).getOptionsMenu().findItem(R.id.action_login) != null);
        shadowOf(main).getOptionsMenu().performIdentifierAction(R.id.action_login, 0);
        // Passing favoritesLogin makes the test wait for a new login dialog, not the one from tab
        // 1.
        dialogAfter(favoritesLogin).findViewById(R.id.btnFacebookParse).performClick();
        assertFacebookLogin(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void logInFromABusinessProfileLoadsItsFavorites() throws Exception {
        ParseUser ana = account("ana" + tag, "Ana", "Paz");
        ParseObject cafe = shop("Cafe " + tag);
        favorite(ana, cafe);
        favorite(ana, shop("Bar " + tag));
        String category = mapCategory(tag, cafe);
        ParseUser.logOut();

        BusinessProfileActivity profile = fromMap(tab(0), category, "Cafe " + tag);
        // With no one logged in, the profile starts with the plain favorites icon.
        assertEquals(R.drawable.favorites, icon(profile));
        profile.findViewById(R.id.btnFavorites).performClick();
        Dialog login = dialogAfter(null);
        login.findViewById(R.id.btnFacebookParse).performClick();
        assertFacebookLogin(shadowOf(profile).getNextStartedActivity());
        // The same login dialog stays usable after the Facebook hand-over, so a normal login
        // follows in it.
        logIn(login, "ana" + tag, "pwana" + tag);

        // The favourites of the user now logged in load: the dialogs close and the icon is on.
        waitFor(() -> !login.isShowing());
        waitFor(() -> icon(profile) == R.drawable.favoriteson);
        assertTrue(ShadowDialog.getLatestDialog() instanceof TransparentProgressDialog);
        // The spinner dialog shown while favorites load must be the latest dialog and must no
        // longer be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void signUpFromABusinessProfileThenTheFavoriteTapWorks() throws Exception {
        account("owner" + tag, "O", "W");
        ParseObject cafe = shop("Cafe " + tag);
        String category = mapCategory(tag, cafe, shop("Bar " + tag));
        ParseUser.logOut();

        BusinessProfileActivity profile = fromMap(tab(0), category, "Cafe " + tag);
        // The list reference is kept so the wait below can tell when SpotApp replaces it; the !=
        // compares identity, not contents.
        List<ParseObject> loaded = SpotApp.getContext().getFavorites();
        profile.findViewById(R.id.btnFavorites).performClick();
        signUpLeo(tag);
        // The new account's favourites (none) load before the tap.
        waitFor(() -> SpotApp.getContext().getFavorites() != loaded);
        profile.findViewById(R.id.btnFavorites).performClick();
        assertEquals(R.drawable.favoriteson, icon(profile));
        waitFor(() -> favoriteRows(cafe).size() == 1);
        // The single new row on the cafe must belong to the account just created through the
        // dialogs.
        assertEquals("leo" + tag, favoriteRows(cafe).get(0).getParseUser("user").fetch().getUsername());
    }
}
