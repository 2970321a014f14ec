/*
 * Checks the main screen's tabs, LocationService and the categories tab through Robolectric. The
 * tab test clicks the pager's title strip and reads each title's leading ImageSpan to see whether
 * its icon is the lit or the plain variant. The location tests find the intent SpotApp used to
 * start LocationService, run the service from it, feed fixes through the shadow LocationManager
 * and read back SpotApp's global location. The categories test saves two categories, waits for
 * MainActivity's list adapter and follows a row tap to BusinessActivity.
 */
package com.example.fcardona.yoohoo;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 to 3: the tabs, the device's location, the categories tab. */
public class BrowseTabsTest extends AppTestCase {

    /** The resource of the icon at the start of the title the tab strip shows. */
    private static int icon(TextView title) {
        // Only spans covering the first character count; spans[0] throws if the title does not
        // start with an image, and the shadow reports the resource the drawable was made from.
        ImageSpan[] spans = ((Spanned) title.getText()).getSpans(0, 1, ImageSpan.class);
        return shadowOf(spans[0].getDrawable()).getCreatedFromResId();
    }

    @Test
    public void switchingTabsLightsTheSelectedTabsIcon() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        ViewGroup strip = (ViewGroup) activity.findViewById(R.id.pager_tab_strip);
        // The strip shows the previous, current and next tabs' titles.
        assertEquals(R.drawable.categoria, icon((TextView) strip.getChildAt(1)));
        // On the first tab, child 1 is the current title and child 2 the next one, whose icon is
        // the plain variant.
        assertEquals(R.drawable.favoritooff, icon((TextView) strip.getChildAt(2)));

        // A tap on the next tab's title selects it.
        strip.getChildAt(2).performClick();
        waitFor(() -> true);
        // Each tap advances one tab, so two taps go from tab 0 to tab 2; the strip then shows tabs
        // 1, 2 and 3 with only the current one lit.
        strip.getChildAt(2).performClick();
        waitFor(() -> true);
        assertEquals(2, SpotApp.getContext().getPositionTab());
        assertEquals(R.drawable.favoritooff, icon((TextView) strip.getChildAt(0)));
        assertEquals(R.drawable.promocioneson, icon((TextView) strip.getChildAt(1)));
        assertEquals(R.drawable.perfil, icon((TextView) strip.getChildAt(2)));

        // A third tap reaches tab 3: tab 2's icon drops back to plain and the new current title is
        // lit.
        strip.getChildAt(2).performClick();
        waitFor(() -> true);
        assertEquals(3, pager.getCurrentItem());
        assertEquals(R.drawable.promociones, icon((TextView) strip.getChildAt(0)));
        assertEquals(R.drawable.perfilon, icon((TextView) strip.getChildAt(1)));
    }

    @Test
    public void theDevicesBetterFixReachesTheApp() throws Exception {
        // Fine location is granted before the service starts; without it the service stops itself,
        // as the next test shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent started = locationServiceStarted();
        // Built from SpotApp's own start intent and given one start command, after which the
        // service must react to simulated fixes.
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, started).create();
        service.startCommand(0, 1);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);

        // First fix: GPS, 10 m accuracy, time 1,000,000 ms; with nothing held yet it is taken.
        Location gps = fix(LocationManager.GPS_PROVIDER, 14.07, 10, 1000000);
        shadowOf(manager).simulateLocation(gps);
        waitFor(() -> SpotApp.getContext().getGlobalLocation() != null);
        assertEquals(14.07, SpotApp.getContext().getGlobalLocation().getLatitude(), 1e-9);

        // A later but much less accurate fix from another provider is not better.
        shadowOf(manager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 15.5, 500, 1005000));
        waitFor(() -> true);
        // That fix was only 5,000 ms newer but 500 m against 10 m accurate, so latitude stays
        // 14.07.
        assertEquals(14.07, SpotApp.getContext().getGlobalLocation().getLatitude(), 1e-9);

        // A fix more than two minutes newer is.
        shadowOf(manager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 15.5, 500, 1200000));
        // 1,200,000 is 200 s after 1,000,000, past two minutes, so its 500 m accuracy no longer
        // counts against it.
        waitFor(() -> SpotApp.getContext().getGlobalLocation().getLatitude() == 15.5);

        // A fix more than two minutes older is not, however accurate.
        shadowOf(manager).simulateLocation(fix(LocationManager.GPS_PROVIDER, 13.9, 1, 1000000));
        waitFor(() -> true);
        // The 1 m fix at 1,000,000 is 200 s older than the 1,200,000 fix held, so it is dropped.
        assertEquals(15.5, SpotApp.getContext().getGlobalLocation().getLatitude(), 1e-9);

        // After destroy nothing may reach SpotApp: this 1 m fix is 100 s newer and more accurate
        // than the held 500 m one, so an unchanged 15.5 shows it was not delivered.
        service.destroy();
        shadowOf(manager).simulateLocation(fix(LocationManager.GPS_PROVIDER, 13.3, 1, 1300000));
        waitFor(() -> true);
        assertEquals(15.5, SpotApp.getContext().getGlobalLocation().getLatitude(), 1e-9);
    }

    /** The intent with which SpotApp started LocationService. */
    private static Intent locationServiceStarted() {
        // Returns the first recorded service start that names LocationService; intents without a
        // component are skipped.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(LocationService.class.getName())) return intent;
        }
        throw new AssertionError("SpotApp did not start LocationService");
    }

    /**
     * Longitude is fixed; provider, latitude, accuracy in metres and time in milliseconds are what
     * the tests vary.
     */
    private static Location fix(String provider, double latitude, float accuracy, long time) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(-87.19);
        location.setAccuracy(accuracy);
        location.setTime(time);
        return location;
    }

    @Test
    public void withoutLocationPermissionTheAppStillStarts() throws Exception {
        // No permission is granted here, so the start command must end with the service stopping
        // itself and no location listener registered.
        Intent started = locationServiceStarted();
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, started).create();
        service.startCommand(0, 1);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        assertTrue(shadowOf(manager).getRequestLocationUpdateListeners().isEmpty());
        // The main screen still builds with its categories list, and no location reaches SpotApp.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.listCategories));
        assertNull(SpotApp.getContext().getGlobalLocation());
    }

    @Test
    public void theCategoriesTabShowsNameAndLogoAndOpensTheCategory() throws Exception {
        // One category comes from TestData and gets a logo; the other is saved directly with only
        // a name.
        TestData.category("Comida " + tag);
        ParseObject noLogo = new ParseObject("Categories");
        noLogo.put("name", "Sin logo " + tag);
        noLogo.save();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listCategories);
        waitFor(() -> list.getAdapter() != null);
        // Both rows are found by name because the list may hold other categories in an order the
        // test does not fix.
        int comida = -1, sinLogo = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String name = ((Category) list.getAdapter().getItem(i)).getName();
            if (name.equals("Comida " + tag)) comida = i;
            if (name.equals("Sin logo " + tag)) sinLogo = i;
        }
        assertTrue(comida >= 0 && sinLogo >= 0);
        // The adapter must share SpotApp's list: the same size and the same Category instance at
        // each index.
        assertEquals(list.getAdapter().getCount(), SpotApp.getContext().getCategories().size());
        assertSame(list.getAdapter().getItem(comida), SpotApp.getContext().getCategories().get(comida));

        // Rows are built straight through getView with no view to recycle.
        View row = list.getAdapter().getView(comida, null, list);
        assertEquals("Comida " + tag, ((TextView) row.findViewById(R.id.textView_name)).getText().toString());
        assertTrue(((ImageView) row.findViewById(R.id.iconCategory)).getDrawable() instanceof BitmapDrawable);
        row = list.getAdapter().getView(sinLogo, null, list);
        assertEquals("Sin logo " + tag, ((TextView) row.findViewById(R.id.textView_name)).getText().toString());
        // Without a logo the icon holds no drawable at all.
        assertNull(((ImageView) row.findViewById(R.id.iconCategory)).getDrawable());

        // An item click, even with a null view, must start BusinessActivity carrying the tapped
        // Category as a serializable extra.
        list.performItemClick(null, sinLogo, sinLogo);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BusinessActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Sin logo " + tag, ((Category) intent.getSerializableExtra("Category")).getName());
    }
}
