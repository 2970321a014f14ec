/*
 * Tests the Profile tab of MainActivity. Its options menu switches between log in and log out, the
 * tab shows the current user's names, photo and favourite count, and the edit dialog changes names
 * and photo and saves them to the server. Accounts, favourites, dialogs and typing come from
 * AccountTest's static helpers, and tab(3) opens the pager on the Profile page. The Media
 * provider, registered under MediaStore's authority, lets the chooser's camera and gallery paths
 * run without a device. Menus and server answers arrive later, so profileMenu and waitFor poll for
 * them.
 */
package com.example.fcardona.yoohoo;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseFile;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import static com.example.fcardona.yoohoo.AccountTest.account;
import static com.example.fcardona.yoohoo.AccountTest.assertToast;
import static com.example.fcardona.yoohoo.AccountTest.dialogAfter;
import static com.example.fcardona.yoohoo.AccountTest.favorite;
import static com.example.fcardona.yoohoo.AccountTest.logIn;
import static com.example.fcardona.yoohoo.AccountTest.shop;
import static com.example.fcardona.yoohoo.AccountTest.tab;
import static com.example.fcardona.yoohoo.AccountTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Profile tab: the user's data, log in / log out, sign up and the profile editor. */
public class ProfileTest extends AppTestCase {

    /** Stands in for the device's media store: the camera file's scan and the gallery's DATA column. */
    private static class Media extends ContentProvider {
        /**
         * A test sets this before returning a gallery result; being static, it keeps its value
         * across tests.
         */
        static String picked;
        public boolean onCreate() { return true; }
        /**
         * Whatever method is asked for, the answer carries a file Uri of the argument path under
         * EXTRA_STREAM.
         */
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // Every query gets one row whose first column is picked, so a lookup of the picked
            // image's path yields the file the test prepared.
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[]{picked});
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String where, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    private static Menu profileMenu(MainActivity main) throws Exception {
        // The options menu exists only after the activity builds it, and the wait also requires
        // the action_login item, so the menu returned has the profile items.
        waitFor(() -> shadowOf(main).getOptionsMenu() != null && shadowOf(main).getOptionsMenu().findItem(R.id.action_login) != null);
        return shadowOf(main).getOptionsMenu();
    }

    /**
     * The id must name a TextView in the activity, or the cast fails.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void profileTabLogInShowsTheUserAndLogOutClearsIt() throws Exception {
        // Ana gets a photo and two favourites, then is logged out so the tab starts with no user.
        ParseUser ana = account("ana" + tag, "Ana", "Paz");
        ana.put("profileImage", TestData.file("face"));
        ana.save();
        favorite(ana, shop("Cafe " + tag));
        favorite(ana, shop("Bar " + tag));
        ParseUser.logOut();

        MainActivity main = tab(3);
        Menu menu = profileMenu(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutNoProfile).getVisibility());
        assertEquals("Iniciar Sesión", menu.findItem(R.id.action_login).getTitle());
        assertFalse(menu.findItem(R.id.action_edit).isVisible());
        // performIdentifierAction runs the menu handler as a tap would, opening the login dialog
        // that dialogAfter returns.
        menu.performIdentifierAction(R.id.action_login, 0);
        Dialog login = dialogAfter(null);
        logIn(login, "ana" + tag, "pwana" + tag);

        // The count reads "2" only after the login has finished and the favourites have loaded, so
        // this one wait covers both.
        waitFor(() -> text(main, R.id.btnCount).equals("2"));
        assertFalse(login.isShowing());
        assertEquals("Ana", text(main, R.id.textView_FirstName));
        assertEquals("Paz", text(main, R.id.textView_LastName));
        ImageView photo = (ImageView) main.findViewById(R.id.imgProfile);
        // Comparing the bytes the bitmap was decoded from with TestData.png proves that the stored
        // profile photo was the image shown.
        assertArrayEquals(TestData.png(), shadowOf(((BitmapDrawable) photo.getDrawable()).getBitmap()).getCreatedFromBytes());
        assertEquals("Cerrar Sesión", menu.findItem(R.id.action_login).getTitle());
        assertTrue(menu.findItem(R.id.action_edit).isVisible());

        // The same item now logs out, and the checks that follow run without waiting, so
        // favourites, placeholder names, the default photo and the menu must all reset
        // immediately.
        menu.performIdentifierAction(R.id.action_login, 0);
        assertEquals(0, SpotApp.getContext().getFavorites().size());
        assertEquals("Nombre", text(main, R.id.textView_FirstName));
        assertEquals("Apellido", text(main, R.id.textView_LastName));
        assertEquals(R.drawable.profile, shadowOf(photo.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutNoProfile).getVisibility());
        assertEquals("Iniciar Sesión", menu.findItem(R.id.action_login).getTitle());
        assertFalse(menu.findItem(R.id.action_edit).isVisible());
    }

    @Test
    public void editProfileTakesTheCameraOrGalleryPhotoAndSavesIt() throws Exception {
        // The username contains a space, and the saved photo's name is later expected without it.
        account("ana maria" + tag, "Ana", "Paz");
        // The provider is registered before the tab opens, so the app's media lookups reach Media.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        MainActivity main = tab(3);
        profileMenu(main).performIdentifierAction(R.id.action_edit, 0);
        Dialog editor = dialogAfter(null);
        ImageView photo = (ImageView) editor.findViewById(R.id.imgProfileEdit);

        photo.performClick();
        AlertDialog chooser = (AlertDialog) dialogAfter(editor);
        ListView options = chooser.getListView();
        // Option 0 is the camera: its intent names temp.jpg as EXTRA_OUTPUT, the test writes a PNG
        // there and returns RESULT_OK with no data, so the app must read the file it named.
        options.performItemClick(options.getAdapter().getView(0, null, options), 0, 0);
        Intent camera = shadowOf(main).getNextStartedActivity();
        File shot = new File(((Uri) camera.getExtras().get(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals("temp.jpg", shot.getName());
        Files.write(shot.toPath(), TestData.png());
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        // Robolectric's shadow bitmap description includes the source path, so contains() shows
        // which file was decoded.
        assertTrue(shadowOf(((BitmapDrawable) photo.getDrawable()).getBitmap()).getDescription().contains(shot.getPath()));

        photo.performClick();
        options = ((AlertDialog) dialogAfter(chooser)).getListView();
        // Option 1 is the gallery: the ACTION_PICK result carries a content Uri, which the app
        // resolves through Media.query to the prepared picked.png.
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
        Intent gallery = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File picked = new File(shot.getParentFile(), "picked.png");
        Files.write(picked.toPath(), TestData.png());
        Media.picked = picked.getPath();
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertTrue(shadowOf(((BitmapDrawable) photo.getDrawable()).getBitmap()).getDescription().contains(picked.getPath()));

        // An empty first name must be refused with a toast, and the editor stays open for the next
        // attempt.
        type(editor, R.id.editText_FirstName, "");
        editor.findViewById(R.id.btnGuardar).performClick();
        assertToast("Se requiere completar el formulario!");
        type(editor, R.id.editText_FirstName, "Eva");
        type(editor, R.id.editText_LastName, "Luna");
        editor.findViewById(R.id.btnGuardar).performClick();
        // The editor closes once the save completes, and only then are the tab and the server row
        // checked.
        waitFor(() -> !editor.isShowing());

        assertEquals("Eva", text(main, R.id.textView_FirstName));
        assertEquals("Luna", text(main, R.id.textView_LastName));
        ParseUser saved = ParseUser.getQuery().whereEqualTo("username", "ana maria" + tag).getFirst();
        assertEquals("Eva", saved.getString("firstName"));
        assertEquals("Luna", saved.getString("lastName"));
        // The name is expected to end with an underscore, the username with its space removed and
        // the tag, then "_thumb.jpg".
        assertTrue(saved.getParseFile("profileImage").getName().endsWith("_anamaria" + tag + "_thumb.jpg"));
    }

    @Test
    public void editingWhileTheStoredPhotoFailsToLoadKeepsThatPhoto() throws Exception {
        ParseUser ana = account("ana" + tag, "Ana", "Paz");
        ParseFile face = TestData.file("face");
        ana.put("profileImage", face);
        ana.save();
        // The photo is deleted both from the backend's file store and from the Parse SDK's local
        // cache, so loading it fails on both paths.
        Files.delete(Paths.get("backend/.data/files/yoohoo", face.getName()));
        Files.delete(Paths.get(RuntimeEnvironment.getApplication().getCacheDir().getPath(), "com.parse/files", face.getName()));
        MainActivity main = tab(3);
        profileMenu(main).performIdentifierAction(R.id.action_edit, 0);
        Dialog editor = dialogAfter(null);
        type(editor, R.id.editText_FirstName, "Eva");
        editor.findViewById(R.id.btnGuardar).performClick();
        // After the name reaches the server, the photo reference must still be the original file,
        // neither replaced nor cleared by the failed load.
        waitFor(() -> "Eva".equals(ParseUser.getQuery().get(ana.getObjectId()).getString("firstName")));
        assertEquals(face.getName(), ParseUser.getQuery().get(ana.getObjectId()).getParseFile("profileImage").getName());
    }

    @Test
    public void signUpFromProfileTabShowsTheNewUser() throws Exception {
        MainActivity main = tab(3);
        Menu menu = profileMenu(main);
        menu.performIdentifierAction(R.id.action_login, 0);
        // signUpLeo completes the sign-up from the login dialog that the menu action just opened.
        AccountTest.signUpLeo(tag);
        assertEquals("Leo", text(main, R.id.textView_FirstName));
        assertEquals("Sol", text(main, R.id.textView_LastName));
        // The layoutProfile panel must be visible for the new user.
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutProfile).getVisibility());
        assertEquals("Cerrar Sesión", menu.findItem(R.id.action_login).getTitle());
    }
}
