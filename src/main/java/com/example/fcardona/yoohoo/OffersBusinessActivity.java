/*
 * Lists, in a grid, the offers of the business held in the shared SpotApp context that are active
 * today, using a background query. Each result row becomes an Offer. When a cell is tapped, that
 * offer is stored back into the shared context before the offer profile screen starts, and that
 * screen reads it from there. Both the offers layout and the empty layout stay hidden until the
 * query answers, and neither is shown if the query fails.
 */
package com.example.fcardona.yoohoo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OffersBusinessActivity extends AppCompatActivity {

    /**
     * Kept so the anonymous callbacks can reach the activity for the adapter, the intent and the
     * transition.
     */
    private Activity mContext;
    private GridView grid;
    private RelativeLayout layoutOffers;
    private RelativeLayout layoutNoOffers;
    private AdapterListOffer adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers_business);
        mContext = this;



        grid = (GridView) findViewById(R.id.grid);
        layoutOffers = (RelativeLayout)findViewById(R.id.layoutOffers);
        layoutNoOffers = (RelativeLayout)findViewById(R.id.layoutNoOffers);

        layoutOffers.setVisibility(View.GONE);
        layoutNoOffers.setVisibility(View.GONE);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(SpotApp.getContext().getBusinessProfile().getName());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Offers load only when an action bar exists, since the call sits inside that check.
            loadOffers();
        }
    }

    private void loadOffers() {
        // Offers of this business that are active today
        final Date today = new Date();
        // Setting hours, minutes and seconds to zero moves today back to the start of the day. The
        // filters below then mean an offer started on or before that moment and ends after it.
        today.setHours(0);
        today.setMinutes(0);
        today.setSeconds(0);

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Offers");
        // whereContains matches the business field against the business object id as a substring.
        query.whereContains("business", SpotApp.getContext().getBusinessProfile().getObjectId());
        query.whereLessThanOrEqualTo("initialDate",today);
        query.whereGreaterThan("finalDate",today);
        query.findInBackground(new FindCallback<ParseObject>() {

            @Override
            public void done(List<ParseObject> results, ParseException e) {
                // On a query error nothing changes, so both layouts remain hidden.
                if (e == null) {
                    if (results.size() > 0) {

                        layoutOffers.setVisibility(View.VISIBLE);
                        layoutNoOffers.setVisibility(View.GONE);
                        final ArrayList<Offer> listOffers = new ArrayList<>();

                        for (ParseObject promocion : results) {
                            try {
                                // getData fetches the image bytes and can throw ParseException,
                                // and an offer whose fetch throws is left out of the list. The
                                // final date is passed on as the text form of the Date.
                                Offer offer = new Offer(promocion.getObjectId(),
                                        promocion.getString("offerDescription"),
                                        promocion.getParseFile("offerImage") != null ? promocion.getParseFile("offerImage").getData() : null,promocion.getDate("finalDate").toString());
                                listOffers.add(offer);
                            } catch (ParseException ex) {}
                        }
                        // A new adapter replaces any earlier one each time the query returns.
                        adapter = new AdapterListOffer(mContext,listOffers);
                        grid.setAdapter(adapter);

                        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position,
                                                    long id) {

                                Intent intent = new Intent(mContext, OfferProfileActivity.class);
                                // The offer must be in the shared context before the profile
                                // activity starts, because that screen reads it in onCreate.
                                SpotApp.getContext().setOffer(listOffers.get(position));
                                startActivity(intent);
                                // The enter and exit animations replace the default transition.
                                mContext.overridePendingTransition(R.anim.enter,R.anim.exit);
                            }
                        });
                    }else{
                        layoutOffers.setVisibility(View.GONE);
                        layoutNoOffers.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

    }

    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                this.overridePendingTransition(R.anim.fadein, 0);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
        // Leaving plays the fade-in animation in place of the default transition.
        this.finish();
        this.overridePendingTransition(R.anim.fadein, 0);
    }
}
