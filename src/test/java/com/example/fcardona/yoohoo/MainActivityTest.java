/*
 * Checks that MainActivity opens on a four-page pager, with "Categorias" first and "Profile" last,
 * and that the category list fills from the Categories rows saved on the server. The list loads
 * asynchronously, so the names are re-read on each poll until the last saved category appears.
 */
package com.example.fcardona.yoohoo;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTestCase {

    @Test
    public void opensOnFourTabsWithTheServersCategories() throws Exception {
        TestData.category("Comida " + tag);
        TestData.category("Ropa " + tag);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Categorias", pager.getAdapter().getPageTitle(0).toString().trim());
        assertEquals("Profile", pager.getAdapter().getPageTitle(3).toString().trim());

        final ListView list = (ListView) activity.findViewById(R.id.listCategories);
        final List<String> names = new ArrayList<>();
        // The list is cleared on each poll so it holds only the adapter's current items; the null
        // check covers polls made before any adapter is set.
        waitFor(() -> {
            names.clear();
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                names.add(((Category) list.getAdapter().getItem(i)).getName());
            }
            return names.contains("Ropa " + tag);
        });
        // Once "Ropa" shows, "Comida", saved before it, is expected in the same load.
        assertTrue(names.contains("Comida " + tag));
    }
}
