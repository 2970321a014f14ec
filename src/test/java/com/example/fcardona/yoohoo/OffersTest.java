/*
 * Tests the three paths to an offer: a business's own offer grid, the Offers tab's rows per
 * category, and the category grid behind each row. The offer helper saves Offers rows whose start
 * and end are given in days relative to now, so an offer counts as today's when that range spans
 * the current time; expired and future offers are the cases that must be left out. Each path ends
 * at an OfferProfileActivity, checked by checkOfferPage. Screens are reached through the click,
 * next and tapInGrid helpers, and server-backed views are polled with waitFor.
 */
package com.example.fcardona.yoohoo;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.parse.ParseException;
import com.parse.ParseObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OffersTest extends BusinessTestCase {

    /**
     * One day in milliseconds is 86,400,000. The long operand keeps from * DAY in long arithmetic:
     * 25 days is 2,160,000,000 ms, which is already past int's limit of 2,147,483,647.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    /**
     * The zone is captured when the instance is built, and JUnit builds a new instance for each
     * test, so restoreZone undoes the Berlin zone that one test sets.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** An offer of the business in the category, running from `from` to `to` days from now. */
    private static ParseObject offer(ParseObject business, ParseObject category, String text, int from, int to) throws ParseException {
        ParseObject offer = new ParseObject("Offers");
        offer.put("business", business);
        offer.put("category", category);
        offer.put("offerDescription", text);
        // A real PNG from TestData gives the offer page's ImageView a drawable it can decode.
        offer.put("offerImage", TestData.file("offer"));
        // Each date reads the clock separately, so the two bases may differ by a few milliseconds,
        // which is negligible at the scale of days.
        offer.put("initialDate", new Date(System.currentTimeMillis() + from * DAY));
        offer.put("finalDate", new Date(System.currentTimeMillis() + to * DAY));
        offer.save();
        return offer;
    }

    /** Checks the offer's page: description, end date line and image; and its share item. */
    private static void checkOfferPage(OfferProfileActivity page, String text, ParseObject offer) {
        WebView description = (WebView) page.findViewById(R.id.webViewOfferDescription);
        // The shadow WebView keeps the data of the last loadDataWithBaseURL call, so the
        // description is checked as text without rendering it.
        assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains(text));
        // The expected line uses the JVM's default locale and zone (weekday, day number, "de",
        // month name), so it matches only if the page formats the date with the same defaults.
        assertEquals("Promoción Finaliza: " + new SimpleDateFormat("EEEE d 'de' MMMM").format(offer.getDate("finalDate")),
                text(page, R.id.textView_FinalDate));
        assertNotNull(((ImageView) page.findViewById(R.id.imgOffer)).getDrawable());
        assertEquals("image/jpeg", share(page).getType());
    }

    /** The tab's row of the named category, as the list shows it once scrolled there. */
    private static ViewGroup tabRow(ListView list, String name) {
        // Reads adapter items rather than child views, so rows scrolled out of sight are still
        // found; getView builds a fresh row for that position. A null result tells waitFor to keep
        // polling.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (((OfferCategory) list.getAdapter().getItem(i)).getCategory().getName().equals(name)) {
                return (ViewGroup) list.getAdapter().getView(i, null, list);
            }
        }
        return null;
    }

    @Test
    public void businessOffersOfTodayOpenTheirPage() throws Exception {
        // A device whose zone name (CET) new Date(String) does not read back.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        // The Berlin default stays in force for the whole test and is reset by restoreZone
        // afterwards.
        ParseObject category = category("Cat " + tag);
        ParseObject shop = TestData.inCategory(business("Shop " + tag, tag, true, "17 "), category);
        // Of the four offers, -2..3 and -1..10 span now, -5..-1 ended yesterday and 2..6 starts in
        // two days, so the grid should hold exactly two.
        ParseObject two = offer(shop, category, "Dos por uno", -2, 3);
        offer(shop, category, "Half price", -1, 10);
        offer(shop, category, "Expired", -5, -1);
        offer(shop, category, "Coming", 2, 6);

        BusinessProfileActivity profile = tapInGrid(category, "Shop " + tag, BusinessProfileActivity.class);
        profile.findViewById(R.id.btnOffers).performClick();
        OffersBusinessActivity offers = next(profile, OffersBusinessActivity.class);
        final GridView grid = (GridView) offers.findViewById(R.id.grid);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(2, grid.getAdapter().getCount());
        // Grid order is not fixed, so the loop clicks whichever position holds "Dos por uno",
        // passing a null view.
        for (int i = 0; i < 2; i++) {
            if (((Offer) grid.getAdapter().getItem(i)).getObjectId().equals(two.getObjectId())) grid.performItemClick(null, i, i);
        }
        checkOfferPage(next(offers, OfferProfileActivity.class), "Dos por uno", two);
    }

    @Test
    public void businessWithoutOffersTodayShowsTheEmptyPanel() throws Exception {
        ParseObject category = category("Cat " + tag);
        ParseObject shop = TestData.inCategory(business("Shop " + tag, tag, true, "17 "), category);
        // The only offer ended yesterday, so the business has nothing running today.
        offer(shop, category, "Expired", -5, -1);

        BusinessProfileActivity profile = tapInGrid(category, "Shop " + tag, BusinessProfileActivity.class);
        profile.findViewById(R.id.btnOffers).performClick();
        final OffersBusinessActivity offers = next(profile, OffersBusinessActivity.class);
        // The empty state is layoutNoOffers shown and layoutOffers gone.
        waitFor(() -> offers.findViewById(R.id.layoutNoOffers).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, offers.findViewById(R.id.layoutOffers).getVisibility());
    }

    @Test
    public void offersTabListsCategoriesWithTodaysOffers() throws Exception {
        ParseObject food = category("Food " + tag);
        ParseObject stale = category("Stale " + tag);
        // offersCount is set by hand to Food 2, Stale 1 and Plain 1, independent of what is
        // running: Stale's only offer ended two days ago, so its row can still appear while its
        // category page is empty.
        food.put("offersCount", 2);
        food.save();
        stale.put("offersCount", 1);
        stale.save();
        ParseObject shop = TestData.inCategory(business("Shop " + tag, tag, true, "17 "), food);
        ParseObject pizza = offer(shop, food, "Pizza", -1, 2);
        ParseObject taco = offer(shop, food, "Taco", -3, 4);
        offer(shop, stale, "Old", -9, -2);
        ParseObject plain = category("Plain " + tag);
        plain.put("offersCount", 1);
        plain.save();
        // The Plain offer has its image removed but must still produce one gallery item.
        ParseObject noImage = offer(shop, plain, "No image", -1, 2);
        noImage.remove("offerImage");
        noImage.save();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        final ListView list = (ListView) main.findViewById(R.id.listOffers);
        // The poll waits until all three rows exist and the Food and Plain galleries hold 2 and 1
        // children, which means every row's offer query has answered.
        waitFor(() -> tabRow(list, "Food " + tag) != null && tabRow(list, "Stale " + tag) != null
                && ((ViewGroup) tabRow(list, "Food " + tag).findViewById(R.id.gallery)).getChildCount() == 2
                && tabRow(list, "Plain " + tag) != null
                && ((ViewGroup) tabRow(list, "Plain " + tag).findViewById(R.id.gallery)).getChildCount() == 1);
        ViewGroup row = tabRow(list, "Food " + tag);
        ((ViewGroup) row.findViewById(R.id.gallery)).getChildAt(1).performClick();
        // Gallery order is not fixed, so the offer just opened is read back from SpotApp. isTaco
        // picks the expected text and object, and the category grid's first item is then expected
        // to be the other offer.
        boolean isTaco = SpotApp.getContext().getOffer().getOfferDescription().equals("Taco");
        checkOfferPage(next(main, OfferProfileActivity.class), isTaco ? "Taco" : "Pizza", isTaco ? taco : pizza);

        row.findViewById(R.id.btnCategory).performClick();
        OffersActivity offers = next(main, OffersActivity.class);
        GridView grid = (GridView) offers.findViewById(R.id.grid);
        // The Food category grid holds both running offers, Pizza (-1..2) and Taco (-3..4).
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        checkOfferPage(next(offers, OfferProfileActivity.class), isTaco ? "Pizza" : "Taco", isTaco ? pizza : taco);

        // The Stale row is there because of its count, but its page must show the empty panel.
        tabRow(list, "Stale " + tag).findViewById(R.id.btnCategory).performClick();
        OffersActivity none = next(main, OffersActivity.class);
        assertEquals(View.VISIBLE, none.findViewById(R.id.layoutNoOffers).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.layoutOffers).getVisibility());
    }
}
