/*
 * Checks how BusinessActivity lists businesses, for a category and for a search. Each test seeds
 * tagged categories, businesses and products through TestData. It fixes the user's place with
 * locateIn, which sets SpotApp's location and the answer of the shadow Geocoder. It then reads the
 * grid through shown. The tests cover the locality filter, the empty panels, the no-location toast
 * and matching by business name or product name.
 */
package com.example.fcardona.yoohoo;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.parse.ParseObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4 and 5: a category's businesses and the search, both in BusinessActivity. */
@Config(shadows = BrowseBusinessTest.PlaceGeocoder.class)
public class BrowseBusinessTest extends AppTestCase {

    /** Robolectric's Geocoder answers per instance; this one gives every instance the same place. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /**
         * This field is static and shared by all instances and tests; each locateIn call replaces
         * it, and an empty list means no address.
         */
        static List<Address> place = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The coordinates and maxResults are ignored, so every lookup returns the chosen
            // place.
            return place;
        }
    }

    /** The user's fix in Tegucigalpa, with Robolectric's Geocoder answering the given place. */
    static void locateIn(String country, String adminArea, String city) {
        Location location = new Location("gps");
        location.setLatitude(14.0723);
        location.setLongitude(-87.1921);
        // Sets the location in SpotApp directly, without going through LocationService.
        SpotApp.getContext().setGlobalLocation(location);
        Address address = new Address(Locale.getDefault());
        address.setCountryName(country);
        address.setAdminArea(adminArea);
        address.setLocality(city);
        PlaceGeocoder.place = Arrays.asList(address);
    }

    static ParseObject elsewhere(String name) {
        ParseObject business = TestData.business(name);
        // The city and state differ from TestData's, so the locality filter must drop this
        // business; it is returned unsaved.
        business.put("city", "San Pedro Sula");
        business.put("state", "Cortés");
        return business;
    }

    static BusinessActivity open(Intent intent) {
        return Robolectric.buildActivity(BusinessActivity.class, intent).setup().get();
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits until one of the grid's panels shows, and gives the grid's names. */
    static List<String> shown(final BusinessActivity activity) throws Exception {
        // Any one of the three panels counts as finished; when no business matches, the grid may
        // have no adapter, and the result is then an empty list.
        waitFor(() -> activity.findViewById(R.id.layoutBusiness).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.layoutNoBusiness).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.layoutNoBusinessSearch).getVisibility() == View.VISIBLE);
        List<String> names = new ArrayList<>();
        ListAdapter adapter = ((GridView) activity.findViewById(R.id.grid)).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            names.add(((Business) adapter.getItem(i)).getName());
        }
        return names;
    }

    static Menu actionBarMenu(Activity activity) {
        return findMenu(activity.getWindow().getDecorView());
    }

    private static Menu findMenu(View view) {
        if (view instanceof ActionMenuView) return ((ActionMenuView) view).getMenu();
        // A depth-first walk returns the first ActionMenuView found, or null when the tree holds
        // none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Menu menu = findMenu(((ViewGroup) view).getChildAt(i));
            if (menu != null) return menu;
        }
        return null;
    }

    @Test
    public void tapOnACategoryShowsItsBusinessesAndATapOpensTheProfile() throws Exception {
        ParseObject category = TestData.category("Comida " + tag);
        TestData.inCategory(TestData.business("Pupusas " + tag), category);
        TestData.inCategory(TestData.business("Baleadas " + tag), category);
        ParseObject noLogo = TestData.business("Tamales " + tag);
        noLogo.remove("businessLogo");
        TestData.inCategory(noLogo, category);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        locateIn(TestData.COUNTRY, TestData.STATE, TestData.CITY);
        final ListView list = (ListView) main.findViewById(R.id.listCategories);
        waitFor(() -> list.getAdapter() != null);
        int position = 0;
        while (!((Category) list.getAdapter().getItem(position)).getName().equals("Comida " + tag)) position++;
        list.performItemClick(null, position, position);

        BusinessActivity activity = open(next(main));
        List<String> names = shown(activity);
        assertEquals(3, names.size());
        assertTrue(names.containsAll(Arrays.asList("Pupusas " + tag, "Baleadas " + tag, "Tamales " + tag)));
        GridView grid = (GridView) activity.findViewById(R.id.grid);
        // Tapping position 1 must store that same grid item as SpotApp's business profile.
        grid.performItemClick(null, 1, 1);
        assertEquals(BusinessProfileActivity.class.getName(), next(activity).getComponent().getClassName());
        assertEquals(names.get(1), SpotApp.getContext().getBusinessProfile().getName());
    }

    @Test
    public void aCategoryKeepsTheUsersLocalityOrSaysItHasNone() throws Exception {
        ParseObject category = TestData.category("Ropa " + tag);
        ParseObject empty = TestData.category("Vacia " + tag);
        TestData.inCategory(TestData.business("Local " + tag), category);
        TestData.inCategory(elsewhere("Lejos " + tag), category);
        // Only the objectId has to match the server row; the local name can differ.
        Category ropa = new Category(category.getObjectId(), "Ropa", null);

        // No fix yet: only the toast, nothing queried.
        BusinessActivity activity = open(new Intent().putExtra("Category", ropa));
        // With no location yet, the screen shows the toast and leaves the business layout hidden.
        assertEquals("Lo sentimos no se posee su ubicación actual!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutBusiness).getVisibility());

        // The Geocoder's "Departamento de" prefix is dropped before comparing the state.
        locateIn(TestData.COUNTRY, "Departamento de " + TestData.STATE, TestData.CITY);
        // The "Departamento de" prefix is removed before the comparison, so only the local
        // business shows.
        assertEquals(Arrays.asList("Local " + tag), shown(open(new Intent().putExtra("Category", ropa))));

        // A Geocoder without an address filters nothing.
        locateIn(TestData.COUNTRY, TestData.STATE, TestData.CITY);
        // With no city in SpotApp and an empty Geocoder answer, nothing is filtered, so the far
        // business shows too.
        SpotApp.getContext().setCity(null);
        PlaceGeocoder.place = new ArrayList<>();
        assertEquals(2, shown(open(new Intent().putExtra("Category", ropa))).size());

        activity = open(new Intent().putExtra("Category", new Category(empty.getObjectId(), "Vacia", null)));
        assertTrue(shown(activity).isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutNoBusiness).getVisibility());
        // An empty category shows the no-business panel, not the one for empty searches, and no
        // profile is stored.
        assertEquals(View.GONE, activity.findViewById(R.id.layoutNoBusinessSearch).getVisibility());
        assertNull(SpotApp.getContext().getBusinessProfile());
    }

    @Test
    public void searchFromTheActionBarFindsBusinessesByNameOrProduct() throws Exception {
        String word = "Zq" + tag;
        ParseObject byName = TestData.business(word + " Cafe");
        byName.save();
        ParseObject byProduct = TestData.business("Tienda " + tag);
        byProduct.save();
        product("Burrito " + word, byName);
        product("Taco " + word, byProduct);
        product("Torta " + word, byProduct);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        locateIn(TestData.COUNTRY, TestData.STATE, TestData.CITY);

        Menu menu = actionBarMenu(main);
        menu.findItem(R.id.action_search).expandActionView();
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("zq" + tag, true);
        List<String> names = shown(open(next(main)));
        // byProduct matches through two products but must appear once, and byName matches by name,
        // so the total is 2.
        assertEquals(2, names.size());
        assertTrue(names.containsAll(Arrays.asList(word + " Cafe", "Tienda " + tag)));
    }

    @Test
    public void searchMatchesAnyWordOfApprovedLocalBusinessesOnceOrSaysNothingFound() throws Exception {
        String first = "Qa" + tag, second = "Qb" + tag;
        ParseObject one = TestData.business(first + " Uno");
        one.save();
        ParseObject two = TestData.business("Dos " + second);
        two.save();
        ParseObject hidden = TestData.business(first + " Oculto");
        hidden.put("approved", false);
        hidden.save();
        ParseObject far = elsewhere(first + " Lejos");
        far.save();
        product("Jugo " + second, one);
        product("Pan " + first, far);
        locateIn(TestData.COUNTRY, TestData.STATE, TestData.CITY);

        // The two words are separated by two spaces. The hidden business, which is not approved,
        // and the far one, which matches through a product, are both left out. Business one
        // matches by name and by product but counts once.
        List<String> names = shown(open(new Intent().putExtra("Search", "qa" + tag + "  qb" + tag)));
        assertEquals(names.toString(), 2, names.size());
        assertTrue(names.containsAll(Arrays.asList(first + " Uno", "Dos " + second)));

        BusinessActivity activity = open(new Intent().putExtra("Search", "Qc" + tag));
        assertTrue(shown(activity).isEmpty());
        // A search with no match shows the search panel, not the category panel.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutNoBusinessSearch).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutNoBusiness).getVisibility());

        // A search without a location is refused with the same toast as a category.
        SpotApp.getContext().setGlobalLocation(null);
        open(new Intent().putExtra("Search", "Qa" + tag));
        assertEquals("Lo sentimos no se posee su ubicación actual!", ShadowToast.getTextOfLatestToast());
    }

    private static void product(String name, ParseObject business) throws Exception {
        ParseObject product = new ParseObject("Products");
        product.put("name", name);
        product.put("business", business);
        product.save();
    }
}
