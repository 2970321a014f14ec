/*
 * Shows one product of a business. Both come in the starting Intent as serializable extras under
 * the keys Business and Product. Name, price and an HTML description are filled in once in
 * onCreate. The image is drawn there at its decoded size, and each focus change replaces it with a
 * square copy scaled to the view width. A share menu item writes the shown bitmap to external
 * storage and passes its file URI to a chooser. The product field links onCreate to the focus
 * handler and stays null when the extras are missing.
 */
package com.example.fcardona.yoohoo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ProductsActivity extends AppCompatActivity {

    /**
     * Read by the share handler, which expects it to hold a BitmapDrawable.
     */
    private ImageView imgProduct;
    private Products product;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products);
        imgProduct = (ImageView) findViewById(R.id.imgProduct);
        TextView textView_DescriptionName = (TextView)findViewById(R.id.textView_DescriptionName);
        TextView textView_DescriptionPrice = (TextView)findViewById(R.id.textView_DescriptionPrice);
        WebView webView_Description = (WebView)findViewById(R.id.webViewProductDescription);

        Intent mIntent = getIntent();
        // Both extras must be present. Otherwise the screen keeps its layout defaults and product
        // stays null.
        if (mIntent.getSerializableExtra("Business") != null && mIntent.getSerializableExtra("Product") != null ) {
            Business business = (Business) mIntent.getSerializableExtra("Business");
            product = (Products) mIntent.getSerializableExtra("Product");

            getSupportActionBar().setTitle(business.getName());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            textView_DescriptionName.setText(product.getName());
            // Double.toString gives the plain double text, so a price of 150 shows as Lps. 150.0.
            textView_DescriptionPrice.setText("Lps. " + Double.toString(product.getPrice()));

            String text = "<html><body><p align=\"justify\">";
            text+= product.getProductDescription();
            text+= "</p></body></html>";
            // The base URL and history URL are null, the description becomes part of the markup
            // unchanged, and the page is loaded as US-ASCII.
            webView_Description.loadDataWithBaseURL(null, text, "text/html", "US-ASCII", null);
            webView_Description.setBackgroundColor(Color.TRANSPARENT);

            if(product.getImage() != null){
                // Decoded at full size here. onWindowFocusChanged later swaps in the square scaled
                // version.
                Bitmap bmp = BitmapFactory.decodeByteArray(product.getImage(), 0 ,product.getImage().length);
                imgProduct.setImageBitmap(bmp);
                imgProduct.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        getMenuInflater().inflate(R.menu.menu_share, menu);
        final MenuItem shareItem = menu.findItem(R.id.action_share);



        shareItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {



                // Relies on onCreate or the focus handler having set a bitmap, because the cast
                // needs a BitmapDrawable.
                Bitmap image = ((BitmapDrawable)imgProduct.getDrawable()).getBitmap();
                File rootSD = new File(Environment.getExternalStorageDirectory() + File.separator + "Spot");
                File file = new File(rootSD, "img.png");

                // Nothing is shared when the folder can't be created
                if (!rootSD.exists()) {
                    if (!rootSD.mkdirs()){
                        // The click is still reported as handled.
                        return true;
                    }
                }


                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/jpeg");
                    OutputStream fout = new FileOutputStream(file);
                    // The stream is flushed and closed before the URI is built, so the receiving
                    // app reads the whole file.
                    image.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                    fout.flush();
                    fout.close();
                    Uri imageUri = Uri.fromFile(file);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

                    startActivity(Intent.createChooser(shareIntent, "Share Image"));
                } catch (Exception e) {
                    // Errors are only logged, and the item still counts as handled.
                    e.printStackTrace();
                }

                return true;
            }
        });

        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Called on every focus gain and loss, so the image is decoded and scaled again each time.
        // Both sides take the view width: a view 600 pixels wide yields a 600 by 600 bitmap.
        if (product != null && product.getImage() != null ) {
            ViewGroup.LayoutParams layout = imgProduct.getLayoutParams();
            Bitmap bitmap = BitmapFactory.decodeByteArray(product.getImage(), 0, product.getImage().length);
            imgProduct.setImageBitmap(Bitmap.createScaledBitmap(bitmap, imgProduct.getWidth(), imgProduct.getWidth(), true));
            imgProduct.setVisibility(View.VISIBLE);
            // Reapplies the layout params that were read before the bitmap was set.
            imgProduct.setLayoutParams(layout);
            imgProduct.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                this.overridePendingTransition(R.anim.fadein, 0);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onBackPressed() {
        // The fade-in animation replaces the default exit transition.
        super.onBackPressed();
        this.finish();
        this.overridePendingTransition(R.anim.fadein, 0);
    }


}
