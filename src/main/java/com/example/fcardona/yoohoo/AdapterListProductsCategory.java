/*
 * Lists ProductCategory objects as rows with a button naming the category and a gallery of product
 * images loaded from the Parse "Products" class. For each row getView starts a background query
 * for products whose tag contains the category's object id; the callback builds Products objects,
 * stores them on the category with setProducts, and only then adds one scaled image view per
 * product. Tapping an image opens ProductsActivity with the category's business and the tapped
 * product as intent extras.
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

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class AdapterListProductsCategory extends BaseAdapter {
    private ArrayList<ProductCategory> listProductCategory;
    private Activity mContext;

    public AdapterListProductsCategory(Activity mContext, ArrayList<ProductCategory>  listProductCategory){
        this.mContext = mContext;
        this.listProductCategory = listProductCategory;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return listProductCategory.get(position);
    }

    @Override
    public int getCount() {
        return listProductCategory.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = mContext.getLayoutInflater();
        convertView = inflater.inflate(R.layout.list_productcategory, null, true);

        Button btnCategorie = (Button)convertView.findViewById(R.id.btnCategory);
        LinearLayout gallery = (LinearLayout) convertView.findViewById(R.id.gallery);

        ProductCategory element = listProductCategory.get(position);

        btnCategorie.setText(element.getName());
        // The gallery is filled later by the query callback, so the row is returned without
        // product images and gains them once results arrive.
        loadProducts(element, gallery);

        return convertView;
    }

    public void loadProducts(final ProductCategory productCategory, final LinearLayout gallery) {

        ParseQuery<ParseObject> queryProduct = ParseQuery.getQuery("Products");
        // whereContains matches string values containing the given substring, so a product is
        // found when its tag text includes this id anywhere.
        queryProduct.whereContains("tag", productCategory.getObjectId());
        queryProduct.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> resultsProduct, ParseException e) {
                // When the query fails nothing below runs: the category's products are left
                // unchanged and the gallery gets no images.
                if (e == null) {
                    final ArrayList<Products> listProducts = new ArrayList<>();

                    for (ParseObject element : resultsProduct) {
                        try {
                            // getData fetches the file bytes synchronously; a product whose fetch
                            // throws ParseException is dropped from the list by the catch below.
                            Products products = new Products(element.getObjectId(), element.getString("name"), element.getParseFile("image").getData());
                            products.setPrice(element.getDouble("price"));
                            products.setProductDescription(element.getString("productDescription"));
                            listProducts.add(products);

                        } catch (ParseException e1) {
                        }
                    }

                    // Replaces the category's product list with the fetched one before any image
                    // view is created.
                    productCategory.setProducts(listProducts);

                    int iconSize = (int) mContext.getResources().getDimension(R.dimen.gallery_height);
                    int paddingLeft = (int)  mContext.getResources().getDimension(R.dimen.paddingLeft);
                    int paddingRight = (int)  mContext.getResources().getDimension(R.dimen.paddingRight);
                    int paddingBotton = (int)  mContext.getResources().getDimension(R.dimen.paddingBotton);
                    int paddingTop = (int)  mContext.getResources().getDimension(R.dimen.paddingTop);

                    for (int v=0; v < listProducts.size();v++) {
                        final ImageView imgView = new ImageView(mContext);
                        LinearLayout.LayoutParams lpImage = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT , ViewGroup.LayoutParams.WRAP_CONTENT);
                        imgView.setImageBitmap(Bitmap.createScaledBitmap(
                                BitmapFactory.decodeByteArray(listProducts.get(v).getImage(), 0, listProducts.get(v).getImage().length),
                                iconSize, iconSize, true));
                        imgView.setLayoutParams(lpImage);
                        // The index becomes the view id, e.g. the fourth product gets id 3, which
                        // the click handler maps back into listProducts.
                        imgView.setId(v);
                        imgView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBotton);

                        imgView.setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                // The id indexes the local listProducts captured by this callback,
                                // not productCategory's list, so a later setProducts does not
                                // change which product a tap opens.
                                Products product = listProducts.get(v.getId());

                                Intent intent = new Intent(mContext, ProductsActivity.class);
                                intent.putExtra("Business", productCategory.getBusiness());
                                intent.putExtra("Product", product);

                                mContext.startActivity(intent);
                                mContext.overridePendingTransition(R.anim.enter, R.anim.exit);
                            }
                        });

                        gallery.addView(imgView);
                    }
                }
            }
        });
    }

}
