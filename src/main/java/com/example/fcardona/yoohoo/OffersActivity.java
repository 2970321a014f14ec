/*
 * Shows the offer list that SpotApp holds in offersCategory as a grid. When the list is empty, it
 * shows the no-offers layout instead. A tap stores the chosen offer in SpotApp and then starts
 * OfferProfileActivity. The offer passes through SpotApp, not as an intent extra. Both the up
 * button and the back key close the screen with a fade-in transition.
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

import java.util.ArrayList;

/**
 * Lists in a grid the offers of the category chosen in the offers tab, which AdapterListOffersCategory
 * leaves in SpotApp's offersCategory. A tap opens the offer's profile.
 */
public class OffersActivity extends AppCompatActivity {

    private Activity mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers_business);
        mContext = this;

        GridView grid = (GridView) findViewById(R.id.grid);
        RelativeLayout layoutOffers = (RelativeLayout) findViewById(R.id.layoutOffers);
        RelativeLayout layoutNoOffers = (RelativeLayout) findViewById(R.id.layoutNoOffers);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The list is read once in onCreate; later changes to SpotApp's list do not reach this
        // grid.
        final ArrayList<Offer> listOffers = SpotApp.getContext().getOffersCategory();
        // Exactly one of the two layouts is visible: with three offers the grid layout shows, and
        // with zero the no-offers layout shows.
        layoutOffers.setVisibility(listOffers.size() > 0 ? View.VISIBLE : View.GONE);
        layoutNoOffers.setVisibility(listOffers.size() > 0 ? View.GONE : View.VISIBLE);
        grid.setAdapter(new AdapterListOffer(mContext, listOffers));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The offer is stored before the activity starts, so it is already in SpotApp when
                // OfferProfileActivity opens.
                SpotApp.getContext().setOffer(listOffers.get(position));
                startActivity(new Intent(mContext, OfferProfileActivity.class));
                mContext.overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                // A zero exit animation leaves only the fade-in of the screen underneath.
                this.overridePendingTransition(R.anim.fadein, 0);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
        this.overridePendingTransition(R.anim.fadein, 0);
    }
}
