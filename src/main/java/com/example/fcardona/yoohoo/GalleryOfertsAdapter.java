/*
 * Supplies a Gallery widget with one square image per offer, decoded from the offer's stored image
 * bytes. The list and size passed in are kept as given, and each position's item id is simply its
 * index.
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

class GalleryOfertsAdapter extends BaseAdapter {
    private Activity mContext;
    private ArrayList<Offer> mListOffers;
    private int mSize;

    GalleryOfertsAdapter(Activity context, ArrayList<Offer> listOffers, int size) {
        mContext = context;
        mListOffers = listOffers;
        mSize = size;
    }

    @Override
    public int getCount() {
        return mListOffers.size();
    }

    @Override
    public Object getItem(int position) {
        return mListOffers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh ImageView is built and the bytes decoded again on every call, because
        // convertView is never reused.
        ImageView imgProfile = new ImageView(mContext);

        Offer element = mListOffers.get(position);
        Bitmap bmp = BitmapFactory.decodeByteArray(element.getOfferImage(), 0, element.getOfferImage().length);
        imgProfile.setImageBitmap(bmp);
        // Width and height are both mSize pixels, and FIT_XY stretches the bitmap to fill that
        // square whatever its own aspect ratio.
        imgProfile.setLayoutParams(new Gallery.LayoutParams(mSize, mSize));
        imgProfile.setScaleType(ImageView.ScaleType.FIT_XY);
        imgProfile.setPadding(5, 5, 5, 5);
        return imgProfile;
    }
}
