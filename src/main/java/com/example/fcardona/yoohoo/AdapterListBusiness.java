/*
 * Feeds a list of Business objects to an Android list view, one row per business showing its name
 * and, when logo bytes are present, the logo decoded into a bitmap; the row position is used as
 * the item id.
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

class AdapterListBusiness extends BaseAdapter {
    private ArrayList<Business> listBusiness;
    private Activity mContext;

    AdapterListBusiness(Activity mContext, ArrayList<Business>  listBusiness){
        this.mContext = mContext;
        // Only the reference is stored, so the adapter reads whatever the caller's list holds at
        // the time getCount or getView runs.
        this.listBusiness = listBusiness;

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return listBusiness.get(position);
    }

    @Override
    public int getCount() {
        return listBusiness.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = mContext.getLayoutInflater();
        convertView = inflater.inflate(R.layout.list_business, null, true);

        TextView txtBusinessName = (TextView)convertView.findViewById(R.id.textView_name);
        ImageView imageBusiness = (ImageView)convertView.findViewById(R.id.iconBusiness);

        Business element = listBusiness.get(position);

        // Without logo bytes the image view keeps the layout's own image; bytes that
        // decodeByteArray cannot decode give a null bitmap, which leaves the view with no image.
        if(element.getBusinessLogo() != null){
            Bitmap myBitmap = BitmapFactory.decodeByteArray(element.getBusinessLogo() , 0, element.getBusinessLogo().length);
            imageBusiness.setImageBitmap(myBitmap);
        }

        txtBusinessName.setText(element.getName());
        return convertView;
    }
}
