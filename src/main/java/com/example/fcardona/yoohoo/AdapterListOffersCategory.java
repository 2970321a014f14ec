/*
 * Builds one row per OfferCategory: a button labelled with the category name and a gallery layout
 * filled with one scaled image per offer. Clicking the button puts the category's whole offer list
 * into the object returned by SpotApp.getContext() and opens OffersActivity; clicking an image
 * puts that single offer there and opens OfferProfileActivity. Both paths hand data over through
 * that shared object rather than intent extras, and each setter runs before startActivity.
 */
package com.example.fcardona.yoohoo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

class AdapterListOffersCategory extends BaseAdapter {
    private Activity mContext;
    private ArrayList<OfferCategory> listOffers;

    AdapterListOffersCategory(Activity mContext, ArrayList<OfferCategory> listOffers) {
        this.mContext = mContext;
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
        convertView = inflater.inflate(R.layout.list_productcategory, null, true);

        // Declared final so the button's anonymous click listener can capture it.
        final OfferCategory element = listOffers.get(position);

        Button btnCategorie = (Button) convertView.findViewById(R.id.btnCategory);
        btnCategorie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpotApp.getContext().setOffersCategory(element.getOffers());
                Intent intent = new Intent(mContext, OffersActivity.class);
                mContext.startActivity(intent);
                // Called right after startActivity so the enter and exit animations apply to this
                // transition.
                mContext.overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });

        LinearLayout gallery = (LinearLayout) convertView.findViewById(R.id.gallery);

        btnCategorie.setText(element.getCategory().getName());
        // The gallery belongs to the row just inflated, so the images are added to a new gallery
        // on each getView call.
        loadOffers(element, gallery);

        return convertView;
    }

    private void loadOffers(final OfferCategory offerCategory, LinearLayout gallery) {

        // getDimension returns pixels as a float and the cast truncates, so 120.7 px becomes a 120
        // px square.
        int iconSize = (int) mContext.getResources().getDimension(R.dimen.gallery_height);
        int paddingLeft = (int)  mContext.getResources().getDimension(R.dimen.paddingLeft);
        int paddingRight = (int)  mContext.getResources().getDimension(R.dimen.paddingRight);
        int paddingBotton = (int)  mContext.getResources().getDimension(R.dimen.paddingBotton);
        int paddingTop = (int)  mContext.getResources().getDimension(R.dimen.paddingTop);

        for (int v=0; v < offerCategory.getOffers().size();v++) {
            final ImageView imgView = new ImageView(mContext);
            LinearLayout.LayoutParams lpImage = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT , ViewGroup.LayoutParams.WRAP_CONTENT);
            // Each offer image is decoded and scaled to a square of gallery_height pixels; an offer
            // without image bytes keeps an empty image view, as in the other adapters.
            if (offerCategory.getOffers().get(v).getOfferImage() != null)
                imgView.setImageBitmap(Bitmap.createScaledBitmap(
                        BitmapFactory.decodeByteArray(offerCategory.getOffers().get(v).getOfferImage(), 0, offerCategory.getOffers().get(v).getOfferImage().length),
                        iconSize, iconSize, true));
            imgView.setLayoutParams(lpImage);
            // The loop index becomes the view id, so offer 2 gets id 2; the click handler uses it
            // to find the offer again.
            imgView.setId(v);
            imgView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBotton);

            imgView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {

                    // Here v is the clicked view, not the loop counter; its id indexes the
                    // category's current offer list.
                    Offer offer = offerCategory.getOffers().get(v.getId());
                    SpotApp.getContext().setOffer(offer);

                    Intent intent = new Intent(mContext, OfferProfileActivity.class);
                    mContext.startActivity(intent);
                    mContext.overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            });
            gallery.addView(imgView);
        }
    }
}
