/*
 * Drives the category map and the business-location map through Robolectric, with businesses and
 * categories created per test and named with the test's tag so rows from other tests never match.
 * Helpers fetch the map from the screen's fragment, plant a device location in SpotApp, pick a
 * category in the on-screen number picker and read marker titles. The tests then assert on the
 * markers, the info-window popup and the intent each tap starts. Businesses only appear once
 * SpotApp holds a location, so locate must run before choose whenever markers are expected.
 */
package com.example.fcardona.yoohoo;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6 and 7: the map by category (LocationActivity) and a business's location. */
public class BrowseMapTest extends AppTestCase {

    /**
     * Reads the map from the fragment with id map; the cast fails at once if the layout holds no
     * such fragment or one of another type.
     */
    private static GoogleMap map(FragmentActivity activity) throws Exception {
        waitFor(() -> true);
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /**
     * Fixes SpotApp's global location at latitude 14.07, longitude -87.19; without it, choosing a
     * category only shows a toast, as the second test checks.
     */
    private static void locate() {
        Location location = new Location("gps");
        location.setLatitude(14.07);
        location.setLongitude(-87.19);
        SpotApp.getContext().setGlobalLocation(location);
    }

    /** Opens the picker, chooses the name shown and presses OK. */
    private static void choose(LocationActivity activity, String name) {
        // The category label opens the picker panel, and the assertion proves it opened before a
        // value is set.
        activity.findViewById(R.id.textView_Category).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutCategories).getVisibility());
        NumberPicker picker = (NumberPicker) activity.findViewById(R.id.number_picker);
        // Selects by displayed name rather than by index, so the helper works whatever order the
        // categories were loaded in.
        picker.setValue(Arrays.asList(picker.getDisplayedValues()).indexOf(name));
        activity.findViewById(R.id.textView_Ok).performClick();
        // After OK the label must show the chosen name, which proves the picker's value reached
        // the activity.
        assertEquals(name, ((TextView) activity.findViewById(R.id.textView_Category)).getText().toString());
    }

    /**
     * Collects titles in the map's marker order, so indexOf on the result gives the marker index
     * for a business name.
     */
    private static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) titles.add(marker.getTitle());
        return titles;
    }

    @Test
    public void theMapShowsTheChosenCategorysBusinessesAndThePopupOpensTheProfile() throws Exception {
        // Norte gets an explicit geopoint so marker coordinates can be checked; Centro loses its
        // logo so its popup is built with no image.
        ParseObject category = TestData.category("Cafes " + tag);
        ParseObject north = TestData.business("Norte " + tag);
        north.put("location", new ParseGeoPoint(14.1, -87.2));
        TestData.inCategory(north, category);
        ParseObject centro = TestData.business("Centro " + tag);
        centro.remove("businessLogo");
        TestData.inCategory(centro, category);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The picker lists SpotApp's categories, so the test waits until at least one has loaded.
        waitFor(() -> SpotApp.getContext().getCategories().size() > 0);
        locate();

        // Reaches the map through the action bar's map item and builds LocationActivity from the
        // exact intent MainActivity started.
        BrowseBusinessTest.actionBarMenu(main).performIdentifierAction(R.id.action_map, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), intent.getComponent().getClassName());
        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class, intent).setup().get();
        final GoogleMap map = map(activity);
        choose(activity, "Cafes " + tag);
        // Markers arrive asynchronously, so the test polls for both; their order is not fixed,
        // hence every lookup goes by title.
        waitFor(() -> map.getMarkers().size() == 2);
        assertTrue(titles(map).containsAll(Arrays.asList("Norte " + tag, "Centro " + tag)));
        Marker marker = map.getMarkers().get(titles(map).indexOf("Norte " + tag));
        assertEquals(14.1, marker.getPosition().latitude, 1e-9);
        assertEquals(-87.2, marker.getPosition().longitude, 1e-9);

        // The info-window adapter's popup for Norte must carry its name and a bitmap logo.
        View popup = map.getInfoWindowAdapter().getInfoWindow(marker);
        assertEquals("Norte " + tag, ((TextView) popup.findViewById(R.id.textView_Name)).getText().toString());
        assertTrue(((ImageView) popup.findViewById(R.id.imgBusiness)).getDrawable() instanceof BitmapDrawable);
        // Centro's popup is only built, not checked: building it must not throw when the logo
        // field is gone.
        map.getInfoWindowAdapter().getInfoWindow(map.getMarkers().get(titles(map).indexOf("Centro " + tag)));
        // A click on Norte's popup opens the profile and stores Norte as SpotApp's business
        // profile.
        map.getOnInfoWindowClickListener().onInfoWindowClick(marker);
        assertEquals(BusinessProfileActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Norte " + tag, SpotApp.getContext().getBusinessProfile().getName());
    }

    @Test
    public void thePickerLoadsTheCategoryWhoseNameWasChosen() throws Exception {
        // Categories are made as A, Z, B and set into SpotApp in that same order, so B sits at
        // picker index 2; only Z and B get a business, and A stays empty.
        ParseObject a = TestData.category("A " + tag);
        ParseObject z = TestData.category("Z " + tag);
        ParseObject b = TestData.category("B " + tag);
        TestData.inCategory(TestData.business("Zeta " + tag), z);
        TestData.inCategory(TestData.business("Beta " + tag), b);
        SpotApp.getContext().setCategories(new ArrayList<>(Arrays.asList(new Category(a.getObjectId(), "A " + tag, null),
                new Category(z.getObjectId(), "Z " + tag, null), new Category(b.getObjectId(), "B " + tag, null))));

        // The test has not called locate yet, so the first choice below runs with no location.
        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class).setup().get();
        final GoogleMap map = map(activity);
        // Without a fix: only the toast.
        choose(activity, "B " + tag);
        assertEquals("Lo sentimos no se posee su ubicación actual!", ShadowToast.getTextOfLatestToast());

        // Once located, choosing B must show Beta alone and not Zeta, proving the chosen name maps
        // to B's object id.
        locate();
        choose(activity, "B " + tag);
        waitFor(() -> map.getMarkers().size() == 1);
        assertEquals(Arrays.asList("Beta " + tag), titles(map));

        // A has no businesses: the map stays without markers and a dialog reports that nothing was
        // found.
        choose(activity, "A " + tag);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(map.getMarkers().isEmpty());
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Lo sentimos, no se encontró resultados.", message.getText().toString());
    }

    @Test
    public void theProfilesMapOpensTheBusinessLocation() throws Exception {
        // A Business built in memory with fixed coordinates and every contact field, set straight
        // into SpotApp instead of loaded from the server.
        Business business = new Business("id" + tag, "Sur " + tag, TestData.png());
        business.setLatitude(13.9);
        business.setLongitude(-87.3);
        business.setBusinessDescription("Tienda");
        business.setPhone("2222-3333");
        business.setEmail("sur@example.com");
        business.setWebSite("sur.example.com");
        SpotApp.getContext().setBusinessProfile(business);
        BusinessProfileActivity profile = Robolectric.buildActivity(BusinessProfileActivity.class).setup().get();
        // A click anywhere on the profile's map starts BusinessLocationActivity.
        map(profile).getOnMapClickListener().onMapClick(new LatLng(13.9, -87.3));

        Intent intent = shadowOf(profile).getNextStartedActivity();
        assertEquals(BusinessLocationActivity.class.getName(), intent.getComponent().getClassName());
        // The location screen must show exactly one marker with the location icon at the
        // business's coordinates, centre the camera there at zoom 15 and title the action bar with
        // the name.
        BusinessLocationActivity activity = Robolectric.buildActivity(BusinessLocationActivity.class, intent).setup().get();
        GoogleMap map = map(activity);
        assertEquals(1, map.getMarkers().size());
        assertEquals(13.9, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(-87.3, map.getMarkers().get(0).getPosition().longitude, 1e-9);
        assertEquals(R.drawable.location, map.getMarkers().get(0).getIcon().getResourceId());
        assertEquals(13.9, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(-87.3, map.getCameraPosition().target.longitude, 1e-9);
        assertEquals(15, map.getCameraPosition().zoom, 0);
        assertEquals("Sur " + tag, activity.getSupportActionBar().getTitle());
    }
}
