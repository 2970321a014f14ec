package com.example.fcardona.yoohoo;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app as its launcher would, on Robolectric (its host here), against the local Parse
 * Server, and prints what the first screen shows. Run by the README's start command.
 */
public class AppRunner extends AppTestCase {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PagerAdapter tabs = ((ViewPager) activity.findViewById(R.id.pager)).getAdapter();
        final ListView list = (ListView) activity.findViewById(R.id.listCategories);
        waitFor(() -> list.getAdapter() != null);

        StringBuilder screen = new StringBuilder("== " + activity.getTitle() + "\nTabs:");
        for (int i = 0; i < tabs.getCount(); i++) {
            screen.append(" [").append(tabs.getPageTitle(i).toString().trim()).append("]");
        }
        ListAdapter categories = list.getAdapter();
        screen.append("\nCategorias (").append(categories.getCount()).append("):");
        for (int i = 0; i < categories.getCount(); i++) {
            screen.append("\n  - ").append(((Category) categories.getItem(i)).getName());
        }
        System.out.println(screen);
    }
}
