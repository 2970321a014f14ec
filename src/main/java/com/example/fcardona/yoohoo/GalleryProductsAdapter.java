/*
 * Feeds a Gallery with one square picture per product, decoding each product's image bytes into a
 * bitmap when its view is requested. The list is held by reference, so getCount follows whatever
 * it holds at the time, and item ids equal positions.
 */
package com.example.fcardona.yoohoo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;

class GalleryProductsAdapter extends BaseAdapter {
    private Activity mContext;
    private ArrayList<Products> listProducts;
    private int mSize;

    GalleryProductsAdapter(Activity context, ArrayList<Products> list, int size) {
        mContext = context;
        listProducts = list;
        mSize = size;

    }

    @Override
    public int getCount() {
        return listProducts.size();
    }

    @Override
    public Object getItem(int position) {
        return listProducts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No view recycling happens: every call creates a new ImageView and decodes the byte array
        // from scratch.
        ImageView imgProfile = new ImageView(mContext);

        Products element = listProducts.get(position);
        Bitmap bmp = BitmapFactory.decodeByteArray(element.getImage(), 0, element.getImage().length);
        imgProfile.setImageBitmap(bmp);
        // Both sides are set to mSize, and the padding of 5 on each side is taken from inside that
        // square.
        imgProfile.setLayoutParams(new Gallery.LayoutParams(mSize, mSize));
        imgProfile.setScaleType(ImageView.ScaleType.FIT_XY);
        imgProfile.setPadding(5, 5, 5, 5);
        return imgProfile;
    }
}
