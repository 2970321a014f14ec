/*
 * Adapter for a Gallery that shows each byte array in the given list as a square image of mSize
 * pixels with 5 pixel padding. getView decodes the bytes on every call and returns a new ImageView
 * without reusing convertView. Count and items come straight from the caller's list, so changes to
 * that list appear once the adapter is notified.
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

class GalleryImageAdapter extends BaseAdapter {
    private Activity mContext;
    private ArrayList<byte[]> listImages;
    private int mSize;

    GalleryImageAdapter(Activity context, ArrayList<byte[]> listImages, int size) {
        mContext = context;
        this.listImages = listImages;
        this.mSize = size;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imgProfile = new ImageView(mContext);

        //Load image
        byte[] image = listImages.get(position);
        // decodeByteArray returns null for bytes it cannot decode, which leaves the image empty; a
        // null array entry throws when its length is read.
        Bitmap bmp = BitmapFactory.decodeByteArray(image, 0, image.length);
        imgProfile.setImageBitmap(bmp);

        // Gallery layout params with width and height both set to mSize give a square cell, and
        // FIT_XY stretches the bitmap to fill it.
        imgProfile.setLayoutParams(new Gallery.LayoutParams(mSize, mSize));
        imgProfile.setScaleType(ImageView.ScaleType.FIT_XY);
        imgProfile.setPadding(5, 5, 5, 5);

        return imgProfile;
    }

    public int getCount() {
        return listImages.size();
    }

    public Object getItem(int position) {
        return listImages.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }
}
