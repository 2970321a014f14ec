/*
 * Opens business profiles the way a user does, through BusinessTestCase's category grid, and
 * checks what each field shows and which intent each tap starts. Fields come from
 * BusinessTestCase.business, whose values are the field name plus a suffix and whose hours read 8
 * and 17 followed by the day name, so expected texts are rebuilt from the tag and today's day.
 * Each category holds two businesses, so the grid lookup by name matters. Permissions are granted
 * partway through to show which taps depend on them.
 */
package com.example.fcardona.yoohoo;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Inherits category cleanup and the grid, text and day helpers from BusinessTestCase.
 */
public class BusinessProfileTest extends BusinessTestCase {

    @Test
    public void profileShowsContactHoursGalleryAndOpensItsIntents() throws Exception {
        ParseObject category = category("Cat " + tag);
        // Shop is filled and open with closing hour 17; Other, in the same category, is empty and
        // closed.
        ParseObject shop = TestData.inCategory(business("Shop " + tag, tag, true, "17 "), category);
        TestData.inCategory(business("Other " + tag, "", false, ""), category);
        // Two gallery images point at Shop, so its profile gallery must end with exactly two
        // children.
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
        // Tapping the second image opens a dialog with its own gallery holding both images.
        gallery.getChildAt(1).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(2, ((LinearLayout) dialog.findViewById(R.id.gallery)).getChildCount());

        profile.findViewById(R.id.textView_DescriptionTelefono).performClick();
        // Before CALL_PHONE is granted, the phone tap starts nothing.
        assertNull(shadowOf(profile).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        profile.findViewById(R.id.textView_DescriptionTelefono).performClick();
        // After the grant it starts ACTION_CALL on tel: followed by the phone value.
        Intent call = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:phone" + tag, call.getDataString());
        profile.findViewById(R.id.textView_DescriptionEmail).performClick();
        // The email tap starts a chooser, and the wrapped intent carries the address as the first
        // EXTRA_EMAIL entry.
        Intent mail = shadowOf(profile).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("email" + tag, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        profile.findViewById(R.id.textView_DescriptionWebSite).performClick();
        assertEquals("http://webSite" + tag, shadowOf(profile).getNextStartedActivity().getDataString());

        final SupportMapFragment map = (SupportMapFragment) profile.getSupportFragmentManager().findFragmentById(R.id.map);
        // The map's click listener is set asynchronously, so the test waits for it; a click at any
        // point opens the location screen.
        waitFor(() -> map.getMap().getOnMapClickListener() != null);
        map.getMap().getOnMapClickListener().onMapClick(new LatLng(0, 0));
        assertEquals(BusinessLocationActivity.class.getName(),
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyFieldsShowPlaceholdersAndTapsStartNothing() throws Exception {
        ParseObject category = category("Cat " + tag);
        // Closed has empty fields and every day shut; NoHours is open every day but has no closing
        // hour.
        TestData.inCategory(business("Closed " + tag, "", false, ""), category);
        TestData.inCategory(business("NoHours " + tag, "", true, ""), category);

        BusinessProfileActivity closed = tapInGrid(category, "Closed " + tag, BusinessProfileActivity.class);
        assertEquals("No hay descripción disponible", text(closed, R.id.textView_description));
        assertEquals("No hay teléfono disponible", text(closed, R.id.textView_DescriptionTelefono));
        assertEquals("No hay e-mail disponible", text(closed, R.id.textView_DescriptionEmail));
        assertEquals("No hay website disponible", text(closed, R.id.textView_DescriptionWebSite));
        // A day marked closed shows the closed text whatever its hours.
        assertEquals("Cerrado", text(closed, R.id.textView_DescriptionHorario));
        // CALL_PHONE is granted so that a silent phone tap is due to the empty number, not the
        // missing permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        for (int id : new int[]{R.id.textView_DescriptionTelefono, R.id.textView_DescriptionEmail, R.id.textView_DescriptionWebSite}) {
            closed.findViewById(id).performClick();
        }
        // None of the three taps started anything.
        assertNull(shadowOf(closed).getNextStartedActivity());

        BusinessProfileActivity noHours = tapInGrid(category, "NoHours " + tag, BusinessProfileActivity.class);
        // Open but without a closing hour shows the no-hours-today text.
        assertEquals("No hay horario disponible para hoy", text(noHours, R.id.textView_DescriptionHorario));
    }

    @Test
    public void facebookPageOpensAndSharesOrTellsThereIsNone() throws Exception {
        ParseObject category = category("Cat " + tag);
        // Fb has a page name; NoFb's is empty.
        TestData.inCategory(business("Fb " + tag, tag, true, "17 "), category);
        TestData.inCategory(business("NoFb " + tag, "", true, "17 "), category);

        BusinessProfileActivity fb = tapInGrid(category, "Fb " + tag, BusinessProfileActivity.class);
        // The page button opens a view intent on the page address built from the stored name.
        fb.findViewById(R.id.btnFacebook).performClick();
        Intent page = shadowOf(fb).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.facebook.com/facebookName" + tag, page.getDataString());
        // INTERNET is granted before the check-in button, which starts the share activity with a
        // link to the same page ending in a slash.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        fb.findViewById(R.id.btnCheck).performClick();
        Intent share = shadowOf(fb).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", share.getComponent().getClassName());
        assertTrue(share.getExtras().toString().contains("link=https://www.facebook.com/facebookName" + tag + "/"));

        BusinessProfileActivity none = tapInGrid(category, "NoFb " + tag, BusinessProfileActivity.class);
        // Each button shows an alert naming the business; dismissing it means the next pass's
        // isShowing check only passes on a dialog that the second tap showed.
        for (int id : new int[]{R.id.btnFacebook, R.id.btnCheck}) {
            none.findViewById(id).performClick();
            android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("NoFb " + tag + " no tiene Facebook",
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.dismiss();
        }
        // Neither button started anything for a business with no page.
        assertNull(shadowOf(none).getNextStartedActivity());
    }
}
