/*
 * Tests the favourites feature against the server the tests write to, under Robolectric. Each test
 * saves a user, businesses and favourite links through AccountTest's helpers, opens a tab of
 * MainActivity, and checks either the favourites list or the heart icon on a business profile.
 * Server answers come later, so every check on loaded data sits inside waitFor. Icon changes after
 * a click are asserted at once. Names carry the tag suffix so rows saved by other tests never
 * match.
 */
package com.example.fcardona.yoohoo;

import android.content.Intent;
import android.widget.ListView;

import com.parse.ParseObject;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.example.fcardona.yoohoo.AccountTest.account;
import static com.example.fcardona.yoohoo.AccountTest.favorite;
import static com.example.fcardona.yoohoo.AccountTest.favoriteRows;
import static com.example.fcardona.yoohoo.AccountTest.fromMap;
import static com.example.fcardona.yoohoo.AccountTest.icon;
import static com.example.fcardona.yoohoo.AccountTest.mapCategory;
import static com.example.fcardona.yoohoo.AccountTest.shop;
import static com.example.fcardona.yoohoo.AccountTest.tab;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The Favourites tab and the favourite toggle on a business profile. */
public class FavoritesTest extends AppTestCase {

    @Test
    public void favoritesTabListsTheFavoritesAndOpensOne() throws Exception {
        // Ana gets three favourites, and the third has its businessLogo removed and saved again,
        // so the list must also handle a business without a logo.
        ParseUser ana = account("ana" + tag, "Ana", "Paz");
        favorite(ana, shop("Cafe " + tag));
        favorite(ana, shop("Bar " + tag));
        ParseObject noLogo = shop("Te " + tag);
        noLogo.remove("businessLogo");
        noLogo.save();
        favorite(ana, noLogo);

        MainActivity main = tab(1);
        ListView list = (ListView) main.findViewById(R.id.listBusiness);
        // The adapter fills only after the server answers, and a count of three means every
        // favourite arrived, with or without a logo.
        waitFor(() -> list.getAdapter().getCount() == 3);
        // The test does not fix the row order, so the loop searches the adapter for the position
        // of the "Bar" row before clicking it.
        int bar = 0;
        while (!((Business) list.getAdapter().getItem(bar)).getName().equals("Bar " + tag)) bar++;
        list.performItemClick(list.getAdapter().getView(bar, null, list), bar, bar);

        // The click only records a started intent, so the profile is built from that intent to
        // check what the list passed on: the business title, and the filled icon because Bar is
        // one of Ana's favourites.
        BusinessProfileActivity profile = Robolectric.buildActivity(BusinessProfileActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Bar " + tag, profile.getSupportActionBar().getTitle());
        assertEquals(R.drawable.favoriteson, icon(profile));
    }

    @Test
    public void toggleOnAProfileFromTheMapAddsThenDeletesTheRow() throws Exception {
        ParseUser ana = account("ana" + tag, "Ana", "Paz");
        favorite(ana, shop("Bar " + tag));
        ParseObject cafe = shop("Cafe " + tag);
        String category = mapCategory(tag, cafe);

        MainActivity main = tab(0);
        // Waiting until the one existing favourite has loaded means the empty icon on Cafe's
        // profile shows "not a favourite" rather than "not loaded yet".
        waitFor(() -> SpotApp.getContext().getFavorites().size() == 1);
        BusinessProfileActivity profile = fromMap(main, category, "Cafe " + tag);
        assertEquals(R.drawable.favorites, icon(profile));

        // The first tap fills the icon at once and later saves exactly one favourite row that
        // points to Ana; the second tap empties it and the row is deleted.
        profile.findViewById(R.id.btnFavorites).performClick();
        assertEquals(R.drawable.favoriteson, icon(profile));
        waitFor(() -> favoriteRows(cafe).size() == 1);
        assertEquals(ana.getObjectId(), favoriteRows(cafe).get(0).getParseUser("user").getObjectId());

        profile.findViewById(R.id.btnFavorites).performClick();
        assertEquals(R.drawable.favorites, icon(profile));
        waitFor(() -> favoriteRows(cafe).isEmpty());
    }

    @Test
    public void aTapBeforeTheFavoritesHaveLoadedAddsTheRow() throws Exception {
        account("ana" + tag, "Ana", "Paz");
        ParseObject cafe = shop("Cafe " + tag);
        String category = mapCategory(tag, cafe);
        Intent opened = fromMap(tab(0), category, "Cafe " + tag).getIntent();
        // Opened again and tapped at once, before the main looper has run the favourites' answer.
        BusinessProfileActivity profile = Robolectric.buildActivity(BusinessProfileActivity.class, opened).create().get();
        // Only create() has run, so the favourites query has not answered yet; the tap must still
        // count as adding, both on the icon and as a saved row.
        profile.findViewById(R.id.btnFavorites).performClick();
        assertEquals(R.drawable.favoriteson, icon(profile));
        waitFor(() -> favoriteRows(cafe).size() == 1);
    }
}
