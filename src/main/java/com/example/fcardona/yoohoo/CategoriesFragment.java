/*
 * Builds the category tab from a background Parse query on "Categories". The query's callback
 * turns each row into a Category and stores the list in SpotApp. It then shows the same list in
 * the ListView through AdapterListCategories. A tap passes the tapped Category to BusinessActivity
 * as the "Category" extra. onCreate must run before the callback, because the callback uses
 * mContext, which onCreate sets.
 */
package com.example.fcardona.yoohoo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * Categories tab: lists the server's Categories with name and logo, and keeps them in SpotApp for
 * the map's picker. A tap opens the category's businesses.
 */
public class CategoriesFragment extends Fragment {

    private ListView listView;
    private Activity mContext;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_categories, container, false);
        listView = (ListView) view.findViewById(R.id.listCategories);
        // The list view must be assigned before the query starts, because the callback fills it in
        // later on the main thread.
        loadCategories();
        return view;
    }

    private void loadCategories() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Categories");
        // All of them, not the server's first 100.
        query.setLimit(1000);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> results, ParseException e) {
                // When the query fails, nothing is stored or shown, and the list stays without an
                // adapter.
                if (e == null) {
                    final ArrayList<Category> categories = new ArrayList<>();
                    for (ParseObject object : results) {
                        // A row whose logo download throws a ParseException is left out entirely,
                        // not added without a logo.
                        try {
                            // A category without a logo shows its name alone.
                            byte[] logo = object.getParseFile("logo") != null ? object.getParseFile("logo").getData() : null;
                            categories.add(new Category(object.getObjectId(), object.getString("name"), logo));
                        } catch (ParseException ex) {}
                    }
                    // SpotApp gets the list before the adapter is set, so other screens can read
                    // the categories as soon as they appear here.
                    SpotApp.getContext().setCategories(categories);
                    listView.setAdapter(new AdapterListCategories(mContext, categories));
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(mContext, BusinessActivity.class);
                            // The click position indexes the same list the adapter was built from,
                            // so item N opens categories.get(N).
                            intent.putExtra("Category", categories.get(position));
                            startActivity(intent);
                            mContext.overridePendingTransition(R.anim.enter, R.anim.exit);
                        }
                    });
                }
            }
        });
    }
}
