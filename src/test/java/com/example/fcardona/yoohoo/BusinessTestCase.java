package com.example.fcardona.yoohoo;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.widget.GridView;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseObject;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reaches a business's profile as a user does: the category's grid, then a tap. */
abstract class BusinessTestCase extends AppTestCase {

    private final List<ParseObject> categories = new ArrayList<>();

    /** A category that is deleted after the test: the tabs list every category on the server. */
    ParseObject category(String name) throws ParseException {
        ParseObject category = TestData.category(name);
        categories.add(category);
        return category;
    }

    @After
    public void deleteCategories() {
        for (ParseObject category : categories) {
            try {
                category.delete();
            } catch (ParseException e) {
                // Left on the server; the test's own result stands.
            }
        }
    }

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

    /** Taps the share item of the screen's action bar, as a user does. */
    static Intent share(Activity screen) {
        Toolbar bar = (Toolbar) screen.findViewById(android.support.v7.appcompat.R.id.action_bar);
        bar.getMenu().performIdentifierAction(R.id.action_share, 0);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
        return send;
    }

}
