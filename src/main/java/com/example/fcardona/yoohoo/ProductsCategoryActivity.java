/*
 * Lists the product categories of the business held in the shared SpotApp context, using a
 * background query for categories whose product count is above zero. Each result row becomes a
 * ProductCategory that carries the business profile, and the list is shown through
 * AdapterListProductsCategory. Both layouts stay hidden until the query answers, and neither is
 * shown if the query fails.
 */
package com.example.fcardona.yoohoo;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class ProductsCategoryActivity extends AppCompatActivity {
    private ListView listProducts;
    /**
     * Kept so the query callback can build the adapter with this activity.
     */
    private Activity mContext;
    private RelativeLayout layoutProducts;
    private RelativeLayout layoutNoProducts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products_category);
        mContext = this;

        listProducts = (ListView)findViewById(R.id.listProducts);
        layoutProducts = (RelativeLayout)findViewById(R.id.layoutProducts);
        layoutNoProducts = (RelativeLayout)findViewById(R.id.layoutNoProducts);

        layoutProducts.setVisibility(View.GONE);
        layoutNoProducts.setVisibility(View.GONE);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(SpotApp.getContext().getBusinessProfile().getName());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Categories load only when an action bar exists, since the call is inside that check.
            loadProductsCategory();
        }
    }

    private void loadProductsCategory(){
        ParseQuery<ParseObject> query = ParseQuery.getQuery("ProductCategory");
        // Matches the business field against the business object id as a substring.
        query.whereContains("business", SpotApp.getContext().getBusinessProfile().getObjectId());
        query.whereGreaterThan("productCount",0);
        query.findInBackground(new FindCallback<ParseObject>() {

            @Override
            public void done(List<ParseObject> results, ParseException e) {
                // On a query error nothing changes, so both layouts stay hidden.
                if (e == null) {
                    if (results.size() > 0) {

                        layoutProducts.setVisibility(View.VISIBLE);
                        layoutNoProducts.setVisibility(View.GONE);
                        ArrayList<ProductCategory> listProductCategory = new ArrayList<>();

                        for (ParseObject productCategory : results) {
                            // Each category starts with an empty product list, because products
                            // are not fetched here.
                            ProductCategory tmp = new ProductCategory(productCategory.getObjectId(),productCategory.getString("productTag"));
                            // Each category carries the business profile from the shared context.
                            tmp.setBusiness(SpotApp.getContext().getBusinessProfile());
                            listProductCategory.add(tmp);
                        }

                        listProducts.setAdapter(new AdapterListProductsCategory(mContext,listProductCategory));
                    }else{
                        layoutProducts.setVisibility(View.GONE);
                        layoutNoProducts.setVisibility(View.VISIBLE);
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
        // Leaving plays the fade-in animation in place of the default transition.
        super.onBackPressed();
        this.finish();
        this.overridePendingTransition(R.anim.fadein, 0);
    }
}
