/*
 * Builds a list of offer categories, each with its offers active today, in two rounds of
 * background queries. The first round finds the categories whose offer count is above zero. For
 * each of them a second query fetches the current offers and fills that category's list when it
 * answers. Categories join the shared list in the order of the first query, before their offers
 * arrive, and every second-round answer rebinds the whole list to a new adapter, so rows fill in
 * as results come back.
 */
package com.example.fcardona.yoohoo;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OffersFragment extends Fragment {

    private ListView listView;
    private Activity mContext;
    private RelativeLayout layoutOffers;
    private RelativeLayout layoutNoOffers;
    private AdapterListOffersCategory adapter;
    private ArrayList<OfferCategory> listCategoriesOffers;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AppCompatActivity)getActivity()).getSupportActionBar().show();
        setHasOptionsMenu(true);
        // Held for the adapters that are built inside the query callbacks.
        mContext = getActivity();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_offers, container,false);
        listView = (ListView)view.findViewById((R.id.listOffers));
        layoutOffers = (RelativeLayout)view.findViewById(R.id.layoutOffers);
        layoutNoOffers = (RelativeLayout)view.findViewById(R.id.layoutNoOffers);
        // Loading starts each time the view is created, so a recreated view queries again.
        loadOffers();
        return view;
    }

    private void loadOffers() {
        // Categories with offers, then the offers of each one active today
        ParseQuery<ParseObject> queryCategories = ParseQuery.getQuery("Categories");
        queryCategories.whereGreaterThan("offersCount",0);
        queryCategories.findInBackground(new FindCallback<ParseObject>() {

            @Override
            public void done(List<ParseObject> categories, ParseException e) {
                if (e == null) {
                    if (categories.size() > 0) {

                        layoutOffers.setVisibility(View.VISIBLE);
                        layoutNoOffers.setVisibility(View.GONE);

                        listCategoriesOffers = new ArrayList<>();
                        // today is moved back to the start of the day, so an offer counts when it
                        // began by that moment and ends after it.
                        final Date today = new Date();
                        today.setHours(0);
                        today.setMinutes(0);
                        today.setSeconds(0);

                        for(ParseObject tmpCategory : categories){
                            final Category category = new Category(tmpCategory.getObjectId(),tmpCategory.getString("name"),null);
                            // Each category starts with an empty offer list that the inner
                            // callback fills later. A category whose offer query fails or returns
                            // nothing stays in the list with no offers.
                            final OfferCategory offerCategory = new OfferCategory(category,new ArrayList<Offer>());
                            listCategoriesOffers.add(offerCategory);
                            ParseQuery<ParseObject> query = ParseQuery.getQuery("Offers");
                            // Matches the category field against the category id as a substring.
                            query.whereContains("category", tmpCategory.getObjectId());
                            query.whereLessThanOrEqualTo("initialDate",today);
                            query.whereGreaterThan("finalDate",today);
                            // include fetches the linked business with each offer in the same
                            // query.
                            query.include("business");
                            query.findInBackground(new FindCallback<ParseObject>() {
                                @Override
                                public void done(List<ParseObject> offers, ParseException e) {
                                    if (e == null) {
                                        for (ParseObject tmpOffers : offers){
                                            try {
                                                // An offer whose image fetch throws ParseException
                                                // is skipped and the loop goes on.
                                                Offer tmp = new Offer(tmpOffers.getObjectId(),tmpOffers.getString("offerDescription"),tmpOffers.getParseFile("offerImage") != null ? tmpOffers.getParseFile("offerImage").getData() : null,tmpOffers.getDate("finalDate").toString());
                                                offerCategory.getOffers().add(tmp);
                                            } catch (ParseException e1) {}
                                        }
                                    }
                                    // This runs after every category's answer, failed or not, and
                                    // rebuilds the adapter over all categories gathered so far.
                                    adapter = new AdapterListOffersCategory(mContext,listCategoriesOffers);
                                    listView.setAdapter(adapter);
                                }
                            });

                        }

                    }else{
                        layoutOffers.setVisibility(View.GONE);
                        layoutNoOffers.setVisibility(View.VISIBLE);
                    }
                }else{
                    // A failed category query shows the empty layout, the same as a query that
                    // finds no categories.
                    layoutOffers.setVisibility(View.GONE);
                    layoutNoOffers.setVisibility(View.VISIBLE);
                }
            }
        });

    }
}
