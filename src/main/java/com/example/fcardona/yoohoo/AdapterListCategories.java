/*
 * Turns a list of Category objects into list view rows built from list_categories, each with the
 * category name and, when the category has logo bytes, its decoded logo; positions double as item
 * ids.
 */
package com.example.fcardona.yoohoo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterListCategories extends BaseAdapter {
    /**
     * Final only fixes the reference; the list's contents can still change and are read live by
     * getCount and getView.
     */
    private final ArrayList<Category> listCategories;
    private Activity mContext;

    public AdapterListCategories(Activity mContext, ArrayList<Category> categories){
        this.mContext = mContext;
        listCategories = categories;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return listCategories.get(position);
    }

    @Override
    public int getCount() {
        return listCategories.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = mContext.getLayoutInflater();
        // Each call inflates a fresh row, so the text and image set below never carry over from
        // another position.
        convertView = inflater.inflate(R.layout.list_categories, null, true);

        TextView txtCategoryName = (TextView)convertView.findViewById(R.id.textView_name);
        ImageView imageCategory = (ImageView)convertView.findViewById(R.id.iconCategory);
        Category element = listCategories.get(position);

        // Categories without logo bytes show the layout's default image.
        if(element.getLogo() != null){
            Bitmap myBitmap = BitmapFactory.decodeByteArray(element.getLogo() , 0, element.getLogo().length);
            imageCategory.setImageBitmap(myBitmap);
        }

        txtCategoryName.setText(element.getName());

        return convertView;
    }
}
