/*
 * Adapts a list of favorite Business objects to a list view using the list_business_favorites row
 * layout: each row gets the business name and, if logo bytes exist, the decoded logo, while the
 * row position serves as the item id.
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

public class AdapterListBusinessFavorite extends BaseAdapter {
    private ArrayList<Business> listBusiness;
    private Activity mContext;

    public AdapterListBusinessFavorite(Activity mContext, ArrayList<Business>  listBusiness){
        this.mContext = mContext;
        // The caller's list is held, not copied, so adding or removing businesses there changes
        // getCount and the rows built afterwards.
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
        convertView = inflater.inflate(R.layout.list_business_favorites, null, true);

        TextView txtBusinessName = (TextView)convertView.findViewById(R.id.textView_name);
        ImageView imageBusiness = (ImageView)convertView.findViewById(R.id.iconBusiness);

        Business element = listBusiness.get(position);

        // A null logo leaves the row's image view as defined in the layout; undecodable bytes make
        // decodeByteArray return null, leaving the view with no image.
        if(element.getBusinessLogo() != null){
            Bitmap myBitmap = BitmapFactory.decodeByteArray(element.getBusinessLogo() , 0, element.getBusinessLogo().length);
            imageBusiness.setImageBitmap(myBitmap);
        }

        txtBusinessName.setText(element.getName());
        return convertView;
    }
}
