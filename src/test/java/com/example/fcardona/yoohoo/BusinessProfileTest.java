package com.example.fcardona.yoohoo;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BusinessProfileTest extends AppTestCase {

    static final String[] DAYS = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

    /** A business with every profile field; each day open (or not) with day-named hours. */
    static ParseObject business(String name, String text, boolean open, String close) {
        ParseObject b = TestData.business(name);
        for (String f : new String[]{"businessDescription", "phone", "email", "webSite", "facebookName"}) {
            b.put(f, text.isEmpty() ? "" : f + text);
        }
        for (String day : DAYS) {
            b.put("bool" + day, open);
            b.put("open" + day, "8 " + day);
            b.put("close" + day, close.isEmpty() ? "" : close + day);
        }
        return b;
    }

    /** Opens the category's grid as its row does, then taps the named business. */
    static <T extends Activity> T tapInGrid(ParseObject category, String name, Class<T> next) throws Exception {
        Location here = new Location("gps");
        here.setLatitude(14.0723);
        here.setLongitude(-87.1921);
        SpotApp.getContext().setGlobalLocation(here);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusinessActivity.class);
        intent.putExtra("Category", new Category(category.getObjectId(), category.getString("name"), null));
        BusinessActivity grid = Robolectric.buildActivity(BusinessActivity.class, intent).setup().get();
        final GridView view = (GridView) grid.findViewById(R.id.grid);
        waitFor(() -> view.getAdapter() != null);
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            if (((Business) view.getAdapter().getItem(i)).getName().equals(name)) view.performItemClick(null, i, i);
        }
        return next(grid, next);
    }

    /** Builds the screen that the activity started last, up to its window having the focus. */
    static <T extends Activity> T next(Activity from, Class<T> next) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(next.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(next, started).setup().windowFocusChanged(true).get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String today() {
        return DAYS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
    }

    @Test
    public void profileShowsContactHoursGalleryAndOpensItsIntents() throws Exception {
        ParseObject category = TestData.category("Cat " + tag);
        ParseObject shop = TestData.inCategory(business("Shop " + tag, tag, true, "17 "), category);
        TestData.inCategory(business("Other " + tag, "", false, ""), category);
        for (int i = 0; i < 2; i++) {
            ParseObject image = new ParseObject("ImageGallery");
            image.put("business", shop);
            image.put("image", TestData.file("g" + i));
            image.save();
        }

        final BusinessProfileActivity profile = tapInGrid(category, "Shop " + tag, BusinessProfileActivity.class);
        assertEquals("businessDescription" + tag, text(profile, R.id.textView_description));
        assertEquals("8 " + today() + "-17 " + today(), text(profile, R.id.textView_DescriptionHorario));
        assertNotNull(((ImageView) profile.findViewById(R.id.imgBusiness)).getDrawable());

        final LinearLayout gallery = (LinearLayout) profile.findViewById(R.id.gallery);
        waitFor(() -> gallery.getChildCount() == 2);
        gallery.getChildAt(1).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(2, ((LinearLayout) dialog.findViewById(R.id.gallery)).getChildCount());

        profile.findViewById(R.id.textView_DescriptionTelefono).performClick();
        assertNull(shadowOf(profile).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        profile.findViewById(R.id.textView_DescriptionTelefono).performClick();
        Intent call = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:phone" + tag, call.getDataString());
        profile.findViewById(R.id.textView_DescriptionEmail).performClick();
        Intent mail = shadowOf(profile).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("email" + tag, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        profile.findViewById(R.id.textView_DescriptionWebSite).performClick();
        assertEquals("http://webSite" + tag, shadowOf(profile).getNextStartedActivity().getDataString());

        final SupportMapFragment map = (SupportMapFragment) profile.getSupportFragmentManager().findFragmentById(R.id.map);
        waitFor(() -> map.getMap().getOnMapClickListener() != null);
        map.getMap().getOnMapClickListener().onMapClick(new LatLng(0, 0));
        assertEquals(BusinessLocationActivity.class.getName(),
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyFieldsShowPlaceholdersAndTapsStartNothing() throws Exception {
        ParseObject category = TestData.category("Cat " + tag);
        TestData.inCategory(business("Closed " + tag, "", false, ""), category);
        TestData.inCategory(business("NoHours " + tag, "", true, ""), category);

        BusinessProfileActivity closed = tapInGrid(category, "Closed " + tag, BusinessProfileActivity.class);
        assertEquals("No hay descripción disponible", text(closed, R.id.textView_description));
        assertEquals("No hay teléfono disponible", text(closed, R.id.textView_DescriptionTelefono));
        assertEquals("No hay e-mail disponible", text(closed, R.id.textView_DescriptionEmail));
        assertEquals("No hay website disponible", text(closed, R.id.textView_DescriptionWebSite));
        assertEquals("Cerrado", text(closed, R.id.textView_DescriptionHorario));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        for (int id : new int[]{R.id.textView_DescriptionTelefono, R.id.textView_DescriptionEmail, R.id.textView_DescriptionWebSite}) {
            closed.findViewById(id).performClick();
        }
        assertNull(shadowOf(closed).getNextStartedActivity());

        BusinessProfileActivity noHours = tapInGrid(category, "NoHours " + tag, BusinessProfileActivity.class);
        assertEquals("No hay horario disponible para hoy", text(noHours, R.id.textView_DescriptionHorario));
    }

    @Test
    public void facebookPageOpensAndSharesOrTellsThereIsNone() throws Exception {
        ParseObject category = TestData.category("Cat " + tag);
        TestData.inCategory(business("Fb " + tag, tag, true, "17 "), category);
        TestData.inCategory(business("NoFb " + tag, "", true, "17 "), category);

        BusinessProfileActivity fb = tapInGrid(category, "Fb " + tag, BusinessProfileActivity.class);
        fb.findViewById(R.id.btnFacebook).performClick();
        Intent page = shadowOf(fb).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.facebook.com/facebookName" + tag, page.getDataString());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        fb.findViewById(R.id.btnCheck).performClick();
        Intent share = shadowOf(fb).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", share.getComponent().getClassName());
        assertTrue(share.getExtras().toString().contains("link=https://www.facebook.com/facebookName" + tag + "/"));

        BusinessProfileActivity none = tapInGrid(category, "NoFb " + tag, BusinessProfileActivity.class);
        for (int id : new int[]{R.id.btnFacebook, R.id.btnCheck}) {
            none.findViewById(id).performClick();
            android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("NoFb " + tag + " no tiene Facebook",
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.dismiss();
        }
        assertNull(shadowOf(none).getNextStartedActivity());
    }
}
