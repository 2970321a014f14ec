/*
 * Shows a list of Offer objects as image-only rows from the list_offersbusiness layout, decoding
 * each offer's image bytes into a bitmap; no text is set on the row.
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

import java.util.ArrayList;

public class AdapterListOffer extends BaseAdapter {

    private ArrayList<Offer> listOffers;
    private Activity mContext;

    public AdapterListOffer(Activity mContext, ArrayList<Offer>  listOffers){
        this.mContext = mContext;
        // The list is shared with the caller rather than copied, so getCount reflects its current
        // size.
        this.listOffers = listOffers;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return listOffers.get(position);
    }

    @Override
    public int getCount() {
        return listOffers.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = mContext.getLayoutInflater();
        convertView = inflater.inflate(R.layout.list_offersbusiness, null, true);

        ImageView imageOffer = (ImageView)convertView.findViewById(R.id.iconOffer);

        Offer element = listOffers.get(position);

        // An offer with null image bytes keeps the row image defined in the layout; bytes that
        // fail to decode give a null bitmap and an empty view.
        if(element.getOfferImage() != null){
            Bitmap myBitmap = BitmapFactory.decodeByteArray(element.getOfferImage() , 0, element.getOfferImage().length);
            imageOffer.setImageBitmap(myBitmap);
        }

        return convertView;
    }
}
