/*
 * Shows a grid of businesses, filled either from a category or from a free-text search, depending
 * on which extra the launching intent carries. Both paths reverse-geocode the shared location from
 * SpotApp into city, country and state. They then query Parse in the background, build Business
 * objects from the returned ParseObjects and keep only those in the user's locality. Matches are
 * written both to listBusiness and to SpotApp's shared business list. Exactly one of three layouts
 * ends up visible: the grid, a no-results panel for categories, or one for searches. A tapped item
 * is handed to BusinessProfileActivity through SpotApp.
 */
package com.example.fcardona.yoohoo;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

import org.apache.commons.lang3.text.WordUtils;

public class BusinessActivity extends AppCompatActivity
{

    /**
     * Set only on the category path; loadBusiness reads its object id, so loadBusiness must not
     * run before this is assigned.
     */
    private Category category;
    private GridView grid;
    /**
     * Exactly one of these three is made visible after a query answers. If no query answers
     * successfully, all three stay hidden.
     */
    private RelativeLayout layoutBusiness,layoutNoBusiness, layoutNoBusinessSearch;
    /**
     * Replaced with a new list at the start of each load and filled by the Parse callbacks. On the
     * category path the click listener indexes into it, so grid positions map one to one onto this
     * list.
     */
    private ArrayList<Business> listBusiness;
    private AdapterListBusiness adapter;
    /**
     * Held so the anonymous callbacks and listeners can reach the activity as a context and call
     * overridePendingTransition on it.
     */
    private Activity mContext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business);

        // Must be set before the loads below, because their callbacks and the no-location toast
        // use it.
        mContext = this;

        grid = (GridView)findViewById(R.id.grid);
        layoutBusiness = (RelativeLayout)findViewById(R.id.layoutBusiness);
        layoutNoBusiness = (RelativeLayout)findViewById(R.id.layoutNoBusiness);
        layoutNoBusinessSearch = (RelativeLayout)findViewById(R.id.layoutNoBusinessSearch);

        // All panels start hidden, so nothing shows until a query result or an error decides which
        // panel applies.
        layoutBusiness.setVisibility(View.GONE);
        layoutNoBusiness.setVisibility(View.GONE);
        layoutNoBusinessSearch.setVisibility(View.GONE);

        Intent mIntent = getIntent();

        /* If I request to get a business for the category click, if I requests to search a business for the search term*/
        if (mIntent.getSerializableExtra("Category") != null)
        {
            // The category branch takes priority: if the intent carries both extras, the search
            // term is ignored. If it carries neither, nothing is loaded and the screen stays
            // empty.
            category = (Category)mIntent.getSerializableExtra("Category");
            if (getSupportActionBar() != null)
            {
                getSupportActionBar().setTitle(category.getName());
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            // Runs only after category is assigned, because the query built inside loadBusiness
            // needs category's object id.
            loadBusiness();
        } else
            if (mIntent.getSerializableExtra("Search") != null)
            {
                if (getSupportActionBar() != null)
                {
                    getSupportActionBar().setTitle("");
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }
                // The search term is read as a serializable extra and cast to String, so the
                // launching code must put a String under this key.
                String search = (String)mIntent.getSerializableExtra("Search");
                loadBusinessByName(search);
            }

    }

    /* Find the category's businesses and add them to a grid */
    private void loadBusiness ()
    {
        // Without a stored location nothing is queried and only the toast below appears, so the
        // grid stays hidden.
        final Location location = SpotApp.getContext().getGlobalLocation();

        if (location != null)
        {
            /* This geocoder allows to use lat y lng to know the user country, administrative area y location */
            Geocoder geoCoder = new Geocoder(getBaseContext(), Locale.getDefault());
            try
            {
                // Asks for at most one address. getFromLocation can throw, for example when no
                // geocoding service answers, and any exception is printed and swallowed. In that
                // case the city, country and state in SpotApp keep whatever values an earlier call
                // left there.
                List<Address> addresses = geoCoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses.size() > 0)
                {
                    // The admin area is the state-level name that is compared later with each
                    // business's "state" field.
                    String strState = addresses.get(0).getAdminArea();

                    if (strState != null) //Delete spanish word departamento to let it with other location structure.
                        strState = strState.replace("Departamento de ","");

                    // These values must be stored before the query callback runs, because the
                    // locality filter in the callback reads them back from SpotApp. Locality or
                    // country may be null here, and a null value switches that filter off.
                    SpotApp.getContext().setCity(addresses.get(0).getLocality());
                    SpotApp.getContext().setCountry(addresses.get(0).getCountryName());
                    SpotApp.getContext().setState(strState);
                }
            } catch (Exception ex){ex.printStackTrace();}

            /* Parse query to find every business for the category Id */
            final ParseQuery<ParseObject> query = ParseQuery.getQuery("BusinessCategory");
            // BusinessCategory acts as a link table. whereContains does a substring match on the
            // "category" field against the category's object id.
            query.whereContains("category", category.getObjectId());
            // Fetches the pointed-to business together with each link row, so
            // getParseObject("business") in the callback has its fields filled in without another
            // request.
            query.include("business");
            // The callback runs later, after onCreate has returned. Every view change and every
            // write to the shared lists happens inside it.
            query.findInBackground(new FindCallback<ParseObject>()
            {
                public void done(List<ParseObject> results, ParseException e)
                {
                    // When the query fails, nothing happens at all: no panel is shown and the
                    // previous shared state is kept.
                    if (e == null)
                    {
                        /* If there are businesses in this category */
                        if (results.size() > 0)
                        {
                            layoutNoBusiness.setVisibility(View.GONE);
                            layoutNoBusinessSearch.setVisibility(View.GONE);
                            layoutBusiness.setVisibility(View.VISIBLE);

                            // A fresh list, so a repeated load never appends to an earlier result.
                            listBusiness = new ArrayList<>();

                            SpotApp.getContext().getBusiness().clear(); //Clear the results of any earlier query.

                            /* I use the ParseObject to cast and be able to acces the business object data (parse object)*/
                            for (ParseObject businessCategory : results)
                            {
                                try
                                {
                                    // Each result is a link row. The business itself sits behind
                                    // its "business" pointer.
                                    ParseObject objectBusiness = businessCategory.getParseObject("business");

                                    // getData fetches the logo bytes and may throw ParseException.
                                    // If it does, the catch at the end of the loop body skips this
                                    // business entirely, so it appears in neither list and no
                                    // message is shown.
                                    Business business = new Business (objectBusiness.getObjectId(), objectBusiness.getString("name"),
                                            objectBusiness.getParseFile("businessLogo") != null ? objectBusiness.getParseFile("businessLogo").getData() : null);

                                    business.setBusinessDescription(objectBusiness.getString("businessDescription"));
                                    business.setPhone(objectBusiness.getString("phone"));
                                    business.setEmail(objectBusiness.getString("email"));
                                    business.setWebSite(objectBusiness.getString("webSite"));
                                    // The location geo point is read twice, once for latitude and
                                    // once for longitude.
                                    business.setLatitude(objectBusiness.getParseGeoPoint("location").getLatitude());
                                    business.setLongitude(objectBusiness.getParseGeoPoint("location").getLongitude());
                                    business.setFacebookName(objectBusiness.getString("facebookName"));

                                    // Each weekday has a flag plus an opening and a closing
                                    // string. These are copied field by field under the backend's
                                    // own column names.
                                    business.setBoolMonday(objectBusiness.getBoolean("boolMonday"));
                                    business.setOpenMonday(objectBusiness.getString("openMonday"));
                                    business.setCloseMonday(objectBusiness.getString("closeMonday"));
                                    business.setBoolThursday(objectBusiness.getBoolean("boolThursday"));
                                    business.setOpenThursday(objectBusiness.getString("openThursday"));
                                    business.setCloseThursday(objectBusiness.getString("closeThursday"));
                                    business.setBoolWednesday(objectBusiness.getBoolean("boolWednesday"));
                                    business.setOpenWednesday(objectBusiness.getString("openWednesday"));
                                    business.setCloseWednesday(objectBusiness.getString("closeWednesday"));
                                    business.setBoolTuesday(objectBusiness.getBoolean("boolTuesday"));
                                    business.setOpenTuesday(objectBusiness.getString("openTuesday"));
                                    business.setCloseTuesday(objectBusiness.getString("closeTuesday"));
                                    business.setBoolFriday(objectBusiness.getBoolean("boolFriday"));
                                    business.setOpenFriday(objectBusiness.getString("openFriday"));
                                    business.setCloseFriday(objectBusiness.getString("closeFriday"));
                                    business.setBoolSaturday(objectBusiness.getBoolean("boolSaturday"));
                                    business.setOpenSaturday(objectBusiness.getString("openSaturday"));
                                    business.setCloseSaturday(objectBusiness.getString("closeSaturday"));
                                    business.setBoolSunday(objectBusiness.getBoolean("boolSunday"));
                                    business.setOpenSunday(objectBusiness.getString("openSunday"));
                                    business.setCloseSunday(objectBusiness.getString("closeSunday"));

                                    // These three fields are what the locality filter below
                                    // compares with the user's geocoded place.
                                    business.setCountry(objectBusiness.getString("country"));
                                    business.setCity(objectBusiness.getString("city"));
                                    business.setState(objectBusiness.getString("state"));

                                    /* I only add the business that are from the same country, state y city thar the user */
                                    if (SpotApp.getContext().getGlobalLocation() != null)
                                    {
                                        // The filter applies only when the location, country,
                                        // state and city are all known. Example: a user geocoded
                                        // to city A, state B, country C sees only businesses whose
                                        // three fields equal A, B and C exactly. The match uses
                                        // String.equals, so it is case-sensitive.
                                        if (SpotApp.getContext().getCountry() != null && SpotApp.getContext().getState() != null &&
                                                SpotApp.getContext().getCity() != null)
                                        {
                                            // The business's country, state and city are compared
                                            // exactly as they were read from the backend.
                                            if (business.getCountry().equals(SpotApp.getContext().getCountry()) && business.getState().
                                                    equals(SpotApp.getContext().getState()) && business.getCity().equals(SpotApp.getContext().getCity()))
                                            {
                                                listBusiness.add(business);
                                                // SpotApp's shared list receives the raw ParseObject
                                                // in the same order as listBusiness, so the two
                                                // lists stay in step.
                                                SpotApp.getContext().getBusiness().add(objectBusiness);
                                            }
                                        } else
                                        {
                                            // If any geocoded part is missing, every business
                                            // returned by the query is shown unfiltered.
                                            listBusiness.add(business);
                                            SpotApp.getContext().getBusiness().add(objectBusiness);
                                        }
                                    }  else
                                    {
                                        // The location was checked before the query was sent, but
                                        // it is read again here because it may have changed while
                                        // the query ran.
                                        listBusiness.add(business);
                                        SpotApp.getContext().getBusiness().add(objectBusiness);
                                    }

                                } catch (ParseException error){}
                            }

                            // The grid is built from the filtered list. If every row was filtered
                            // out or skipped, the grid is still shown, only empty, because the
                            // panel choice above was made on the raw result count.
                            adapter = new AdapterListBusiness(mContext, listBusiness);
                            grid.setAdapter(adapter);
                            // The listener reads listBusiness by position, so that list must not
                            // be replaced while this grid is shown.
                            grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
                            {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                                {
                                    Intent intent = new Intent(mContext, BusinessProfileActivity.class);

                                    // The selected business is passed on through SpotApp, not as
                                    // an intent extra. The next screens read it from there, for
                                    // example BusinessLocationActivity through getBusinessProfile.
                                    SpotApp.getContext().setBusinessProfile(listBusiness.get(position));

                                    startActivity(intent);
                                    // Custom enter and exit animations are applied to the
                                    // transition into the profile screen.
                                    mContext.overridePendingTransition(R.anim.enter, R.anim.exit);
                                }
                            });
                        }
                        else
                        {
                            // An empty result for a category shows the category-specific empty
                            // panel, not the search one.
                            layoutBusiness.setVisibility(View.GONE);
                            layoutNoBusinessSearch.setVisibility(View.GONE);
                            layoutNoBusiness.setVisibility(View.VISIBLE);
                            // Clears any earlier selection so later screens do not pick up a
                            // business from a previous result.
                            SpotApp.getContext().setBusinessProfile(null);
                        }
                    }
                }
            });
        } else  Toast.makeText(mContext, "Lo sentimos no se posee su ubicación actual!", Toast.LENGTH_LONG).show();
    }

    /* Find the businesses whose name or products match the search term.*/
    private void loadBusinessByName (String Search)
    {
        // Follows the same location requirement and geocoding steps as loadBusiness, so the
        // locality filter in the callbacks sees fresh values.
        final Location location = SpotApp.getContext().getGlobalLocation();

        if (location != null)
        {
            /* This geocoder allows to use lat y lng to know the user country, administrative area y location */
            Geocoder geoCoder = new Geocoder(getBaseContext(), Locale.getDefault());
            try
            {
                // A failure here is only printed, and the locality filter then falls back to the
                // values an earlier call left in SpotApp.
                List<Address> addresses = geoCoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses.size() > 0)
                {
                    String strState = addresses.get(0).getAdminArea();

                    if (strState != null) //Delete spanish word departamento to let it with other location structure.
                        strState = strState.replace("Departamento de ","");

                    SpotApp.getContext().setCity(addresses.get(0).getLocality());
                    SpotApp.getContext().setCountry(addresses.get(0).getCountryName());
                    SpotApp.getContext().setState(strState);
                }
            } catch (Exception e){e.printStackTrace();}

            /*I Use capitalize the search term for query it string*/
            String Capitalize = WordUtils.capitalize(Search);
            /* I check if the search is more than one word */
            String [] items = Capitalize.trim().split("\\s+");

            // Both the name results and, later, the product results are appended to this one list.
            // It is created here, before either query is sent.
            listBusiness = new ArrayList<>();

            // The shared list is cleared before either query goes out. It then collects name
            // matches first and product matches after them, and repeats are not removed from it.
            SpotApp.getContext().getBusiness().clear(); //Clear the results of any earlier query.

            /* I search on business names */
            List<ParseQuery<ParseObject>> parseQueriesBusiness = new ArrayList<ParseQuery<ParseObject>>();
            // Each word yields its own query. For example, "coffee shop" becomes "Coffee Shop"
            // after capitalizing and splits into "Coffee" and "Shop", giving two queries. Because
            // whereContains is a substring match, "Coffee" also matches a name such as "Best
            // Coffee Co".
            for (String i: items)
            {
                ParseQuery<ParseObject> query = ParseQuery.getQuery("Business");
                query.whereContains("name", i);
                // This approved condition is attached to each per-word query, so it still holds
                // after the queries are combined with or.
                query.whereEqualTo("approved", true); /*In business only approved businesses*/
                parseQueriesBusiness.add(query);
            }

            /*Able to do an or to query with all the elements in an array */
            ParseQuery<ParseObject> query = ParseQuery.or(parseQueriesBusiness);
            // The product query below is started only from inside this callback, so name matches
            // are always added to the list before product matches. If this first query fails, the
            // product search never runs and no panel is shown.
            query.findInBackground(new FindCallback<ParseObject>()
            {
                public void done(List<ParseObject> results, ParseException e)
                {
                    if (e == null)
                    {
                        /* I use the ParseObject to cast and be able to acces the business object data (parse object), This businesses match with the term search */
                        for (ParseObject objectBusiness: results)
                        {
                            try
                            {
                                // Name results are already Business rows, so unlike the other two
                                // loops no pointer is followed here.
                                // If fetching the logo throws ParseException, this business is
                                // skipped silently, as in loadBusiness.
                                Business business = new Business (objectBusiness.getObjectId(), objectBusiness.getString("name"),
                                        objectBusiness.getParseFile("businessLogo") != null ? objectBusiness.getParseFile("businessLogo").getData() : null);

                                business.setBusinessDescription(objectBusiness.getString("businessDescription"));
                                business.setPhone(objectBusiness.getString("phone"));
                                business.setEmail(objectBusiness.getString("email"));
                                business.setWebSite(objectBusiness.getString("webSite"));
                                business.setLatitude(objectBusiness.getParseGeoPoint("location").getLatitude());
                                business.setLongitude(objectBusiness.getParseGeoPoint("location").getLongitude());
                                business.setFacebookName(objectBusiness.getString("facebookName"));

                                business.setBoolMonday(objectBusiness.getBoolean("boolMonday"));
                                business.setOpenMonday(objectBusiness.getString("openMonday"));
                                business.setCloseMonday(objectBusiness.getString("closeMonday"));
                                business.setBoolThursday(objectBusiness.getBoolean("boolThursday"));
                                business.setOpenThursday(objectBusiness.getString("openThursday"));
                                business.setCloseThursday(objectBusiness.getString("closeThursday"));
                                business.setBoolWednesday(objectBusiness.getBoolean("boolWednesday"));
                                business.setOpenWednesday(objectBusiness.getString("openWednesday"));
                                business.setCloseWednesday(objectBusiness.getString("closeWednesday"));
                                business.setBoolTuesday(objectBusiness.getBoolean("boolTuesday"));
                                business.setOpenTuesday(objectBusiness.getString("openTuesday"));
                                business.setCloseTuesday(objectBusiness.getString("closeTuesday"));
                                business.setBoolFriday(objectBusiness.getBoolean("boolFriday"));
                                business.setOpenFriday(objectBusiness.getString("openFriday"));
                                business.setCloseFriday(objectBusiness.getString("closeFriday"));
                                business.setBoolSaturday(objectBusiness.getBoolean("boolSaturday"));
                                business.setOpenSaturday(objectBusiness.getString("openSaturday"));
                                business.setCloseSaturday(objectBusiness.getString("closeSaturday"));
                                business.setBoolSunday(objectBusiness.getBoolean("boolSunday"));
                                business.setOpenSunday(objectBusiness.getString("openSunday"));
                                business.setCloseSunday(objectBusiness.getString("closeSunday"));

                                business.setCountry(objectBusiness.getString("country"));
                                business.setCity(objectBusiness.getString("city"));
                                business.setState(objectBusiness.getString("state"));

                                /* I only add the business that are from the same country, state y city thar the user */
                                if (SpotApp.getContext().getGlobalLocation() != null)
                                {
                                    // This is the same three-part locality filter as in
                                    // loadBusiness. It applies only when country, state and city
                                    // are all known.
                                    if (SpotApp.getContext().getCountry() != null && SpotApp.getContext().getState() != null
                                            && SpotApp.getContext().getCity() != null)
                                    {
                                        if (business.getCountry().equals(SpotApp.getContext().getCountry()) && business.getState().
                                                equals(SpotApp.getContext().getState()) && business.getCity().equals(SpotApp.getContext().getCity()))
                                        {
                                            listBusiness.add(business);
                                            // The shared list receives the same ParseObject that
                                            // was turned into the Business above.
                                            SpotApp.getContext().getBusiness().add(objectBusiness);
                                        }
                                    } else
                                    {
                                        listBusiness.add(business);
                                        SpotApp.getContext().getBusiness().add(objectBusiness);
                                    }
                                }  else
                                {
                                    listBusiness.add(business);
                                    SpotApp.getContext().getBusiness().add(objectBusiness);
                                }

                            } catch (ParseException error){}
                        }
                        /* The previous block adds to the list listBusiness, the companies that match in the name */
                        /* Now I'm looking for other matches on the products*/

                        List<ParseQuery<ParseObject>> parseQueriesProducts = new ArrayList<ParseQuery<ParseObject>>();
                        // The same capitalized words are reused to search product names, one query
                        // per word.
                        for (String i: items)
                        {
                            ParseQuery<ParseObject> query = ParseQuery.getQuery("Products"); /*Use the parse class Products*/
                            query.whereContains("name", i);
                            parseQueriesProducts.add(query);
                        }

                        // The product queries are combined with or, so a product matching any one
                        // word counts.
                        ParseQuery<ParseObject> query = ParseQuery.or(parseQueriesProducts);
                        // Fetches each product's business along with it, so
                        // getParseObject("business") below returns a business with its fields
                        // filled in.
                        query.include("business");
                        // This is the second and last query. The grid and panels are updated only
                        // when it succeeds. If it fails, the name matches collected above are
                        // never shown.
                        query.findInBackground(new FindCallback<ParseObject>()
                        {
                            public void done(List<ParseObject> results, ParseException e)
                            {
                                if (e == null)
                                {
                                    /* I use the ParseObject to cast and be able to acces the business object data (parse object), This businesses match with the term search */
                                    for (ParseObject product: results)
                                    {
                                        try
                                        {
                                            // A product's business may already be in the list from
                                            // the name search, or from another matching product,
                                            // so the same business can be appended more than once.
                                            ParseObject objectBusiness = product.getParseObject("business");

                                            Business business = new Business (objectBusiness.getObjectId(), objectBusiness.getString("name"),
                                                    objectBusiness.getParseFile("businessLogo") != null ? objectBusiness.getParseFile("businessLogo").getData() : null);

                                            business.setBusinessDescription(objectBusiness.getString("businessDescription"));
                                            business.setPhone(objectBusiness.getString("phone"));
                                            business.setEmail(objectBusiness.getString("email"));
                                            business.setWebSite(objectBusiness.getString("webSite"));
                                            business.setLatitude(objectBusiness.getParseGeoPoint("location").getLatitude());
                                            business.setLongitude(objectBusiness.getParseGeoPoint("location").getLongitude());
                                            business.setFacebookName(objectBusiness.getString("facebookName"));

                                            business.setBoolMonday(objectBusiness.getBoolean("boolMonday"));
                                            business.setOpenMonday(objectBusiness.getString("openMonday"));
                                            business.setCloseMonday(objectBusiness.getString("closeMonday"));
                                            business.setBoolThursday(objectBusiness.getBoolean("boolThursday"));
                                            business.setOpenThursday(objectBusiness.getString("openThursday"));
                                            business.setCloseThursday(objectBusiness.getString("closeThursday"));
                                            business.setBoolWednesday(objectBusiness.getBoolean("boolWednesday"));
                                            business.setOpenWednesday(objectBusiness.getString("openWednesday"));
                                            business.setCloseWednesday(objectBusiness.getString("closeWednesday"));
                                            business.setBoolTuesday(objectBusiness.getBoolean("boolTuesday"));
                                            business.setOpenTuesday(objectBusiness.getString("openTuesday"));
                                            business.setCloseTuesday(objectBusiness.getString("closeTuesday"));
                                            business.setBoolFriday(objectBusiness.getBoolean("boolFriday"));
                                            business.setOpenFriday(objectBusiness.getString("openFriday"));
                                            business.setCloseFriday(objectBusiness.getString("closeFriday"));
                                            business.setBoolSaturday(objectBusiness.getBoolean("boolSaturday"));
                                            business.setOpenSaturday(objectBusiness.getString("openSaturday"));
                                            business.setCloseSaturday(objectBusiness.getString("closeSaturday"));
                                            business.setBoolSunday(objectBusiness.getBoolean("boolSunday"));
                                            business.setOpenSunday(objectBusiness.getString("openSunday"));
                                            business.setCloseSunday(objectBusiness.getString("closeSunday"));

                                            business.setCountry(objectBusiness.getString("country"));
                                            business.setCity(objectBusiness.getString("city"));
                                            business.setState(objectBusiness.getString("state"));

                                            /* I only add the business that are from the same country, state y city thar the user */
                                            if (SpotApp.getContext().getGlobalLocation() != null)
                                            {
                                                if (SpotApp.getContext().getCountry() != null && SpotApp.getContext().getState() != null &&
                                                        SpotApp.getContext().getCity() != null)
                                                {
                                                    if (business.getCountry().equals(SpotApp.getContext().getCountry()) && business.getState().
                                                            equals(SpotApp.getContext().getState()) && business.getCity().equals(SpotApp.getContext().getCity()))
                                                    {
                                                        listBusiness.add(business);
                                                        SpotApp.getContext().getBusiness().add(objectBusiness);
                                                    }
                                                } else
                                                {
                                                    listBusiness.add(business);
                                                    SpotApp.getContext().getBusiness().add(objectBusiness);
                                                }
                                            }  else
                                            {
                                                listBusiness.add(business);
                                                SpotApp.getContext().getBusiness().add(objectBusiness);
                                            }

                                        } catch (ParseException error){}
                                    }


                                    /* Validate If I have in my list a repeated business, I just add it one time */
                                    final ArrayList<Business> listUniques = new ArrayList<Business>();
                                    // This keeps the first occurrence of each business and
                                    // preserves the original order. contains uses Business's
                                    // equals, so what counts as a repeat depends on how Business
                                    // defines equality.
                                    for(Business element: listBusiness)
                                    {
                                        //If this element is not present in newList then add it
                                        if (!listUniques.contains(element))
                                        {
                                            listUniques.add(element);
                                        }
                                    }

                                    ListIterator<Business> iterator = listUniques.listIterator();
                                    while (iterator.hasNext())
                                    {
                                        Business business = iterator.next();
                                        if (Collections.frequency(listUniques, business) > 1)
                                        {
                                            iterator.remove();
                                        }
                                    }


                                    // Unlike the category path, the panel choice here is made on
                                    // the list after filtering and de-duplication, so an
                                    // all-filtered search shows the search-specific empty panel.
                                    if (listUniques.size() > 0)
                                    {
                                        layoutNoBusiness.setVisibility(View.GONE);
                                        layoutNoBusinessSearch.setVisibility(View.GONE);
                                        layoutBusiness.setVisibility(View.VISIBLE);

                                        // The adapter and the click listener share listUniques,
                                        // which is declared final so the listener can capture it.
                                        // Grid positions therefore index into listUniques, not
                                        // listBusiness.
                                        adapter = new AdapterListBusiness(mContext, listUniques);
                                        grid.setAdapter(adapter);
                                        grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
                                        {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                                            {
                                                Intent intent = new Intent(mContext, BusinessProfileActivity.class);

                                                // The business is handed over through SpotApp just
                                                // as in the category path.
                                                SpotApp.getContext().setBusinessProfile(listUniques.get(position));

                                                startActivity(intent);
                                                mContext.overridePendingTransition(R.anim.enter, R.anim.exit);
                                            }
                                        });
                                    }  else
                                    {
                                        layoutBusiness.setVisibility(View.GONE);
                                        layoutNoBusiness.setVisibility(View.GONE);
                                        layoutNoBusinessSearch.setVisibility(View.VISIBLE);
                                        // Clears any stale selection when a search finds nothing.
                                        SpotApp.getContext().setBusinessProfile(null);
                                    }
                                }
                            }
                        });
                    }
                }
            });
        } else  Toast.makeText(mContext, "Lo sentimos no se posee su ubicación actual!", Toast.LENGTH_LONG).show();
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        boolean handled;
        switch (item.getItemId())
        {
            // The Up arrow is enabled in onCreate on both paths. Here it finishes the activity and
            // fades the previous screen in with no exit animation.
            case android.R.id.home: //Go back to the last activity with the fading animation
                finish();
                overridePendingTransition(R.anim.fadein, 0);
                handled = true;
                break;
            default:
                // Every other menu item is passed to the default handling, and its result is
                // returned unchanged.
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onBackPressed()
    {
        // The same fade-in transition as the Up arrow is applied when Back is pressed.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.fadein, 0);
    }
}
