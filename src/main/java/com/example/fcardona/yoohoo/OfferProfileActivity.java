/*
 * Shows the offer held in the shared SpotApp context: its description as justified HTML in a
 * WebView, its end date as a weekday, day and month line, and its image scaled to a square as wide
 * as the view. The screen that opens this one sets that offer, and every focus change reads it
 * again, so it must stay set while this activity is visible. A share menu item writes the shown
 * bitmap to external storage and hands its file URI to a chooser. Leaving through the home button
 * clears the shared offer; leaving with back leaves it set.
 */
package com.example.fcardona.yoohoo;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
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
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OfferProfileActivity extends AppCompatActivity {

    /**
     * Set in onCreate and read later by the share handler and by the focus handler, which draws
     * the offer image into it.
     */
    private ImageView imgOffer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_profile);


        imgOffer = (ImageView) findViewById(R.id.imgOffer);
        WebView webView_OfferDescription = (WebView) findViewById(R.id.webViewOfferDescription);
        TextView textView_FinalDate = (TextView) findViewById(R.id.textView_FinalDate);


        // With no shared offer the views keep their layout defaults and the action bar is left
        // untouched.
        if (SpotApp.getContext().getOffer() != null){
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("");
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            String text = "<html><body><p align=\"justify\">";
            text+= SpotApp.getContext().getOffer().getOfferDescription() ;
            text+= "</p></body></html>";
            // The base URL and history URL are both null. The description is inserted into the
            // markup unchanged, so any HTML it holds is rendered, and the page is read as
            // US-ASCII.
            webView_OfferDescription.loadDataWithBaseURL(null, text, "text/html", "US-ASCII", null);
            webView_OfferDescription.setBackgroundColor(Color.TRANSPARENT);


            // The final date arrives as Date.toString text, which new Date(String) rejects for
            // many zone names (CET, IST, ...), so it is read back with that same pattern.
            Date dt = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(SpotApp.getContext().getOffer().getFinalDate(), new ParsePosition(0));

            // The pattern gives the full weekday name, the day number, the literal word de and the
            // full month name, in the default locale.
            String strPromo = "Promoción Finaliza: " + DateFormat.format("EEEE' 'd' de 'MMMM", dt);
            textView_FinalDate.setText(strPromo);
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_share, menu);
        final MenuItem shareItem = menu.findItem(R.id.action_share);

        shareItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // The cast needs a BitmapDrawable, which is what setImageBitmap in the focus
                // handler leaves in the view.
                Bitmap image = ((BitmapDrawable)imgOffer.getDrawable()).getBitmap();
                File rootSD = new File(Environment.getExternalStorageDirectory() + File.separator + "Spot");
                File file = new File(rootSD, "img.png");

                // Nothing is shared when the folder can't be created
                if (!rootSD.exists()) {
                    if (!rootSD.mkdirs()){
                        // Returning true still marks the click as handled.
                        return true;
                    }
                }


                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/jpeg");
                    OutputStream fout = new FileOutputStream(file);
                    // Quality 100 is the highest JPEG setting. The stream is flushed and closed
                    // before its URI is shared, so the receiving app reads a complete file.
                    image.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                    fout.flush();
                    fout.close();
                    Uri imageUri = Uri.fromFile(file);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

                    startActivity(Intent.createChooser(shareIntent, "Share Image"));
                } catch (Exception e) {
                    // Any failure while writing the file or starting the chooser is only logged,
                    // and the handler still returns true.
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

        // This runs each time the window gains or loses focus, so the image is decoded and scaled
        // again on every call. The width is used for both sides: a view 720 pixels wide gets a 720
        // by 720 bitmap.
        if (SpotApp.getContext().getOffer() != null && SpotApp.getContext().getOffer().getOfferImage() != null ) {
            ViewGroup.LayoutParams layout = imgOffer.getLayoutParams();
            Bitmap bitmap = BitmapFactory.decodeByteArray(SpotApp.getContext().getOffer().getOfferImage(), 0, SpotApp.getContext().getOffer().getOfferImage().length);
            imgOffer.setImageBitmap(Bitmap.createScaledBitmap(bitmap, imgOffer.getWidth(), imgOffer.getWidth(), true));
            imgOffer.setVisibility(View.VISIBLE);
            // Puts back the same layout params that were read before the bitmap was set.
            imgOffer.setLayoutParams(layout);
            imgOffer.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // After the offer is cleared here, the profile screen needs a new offer set before
                // it is opened again.
                SpotApp.getContext().setOffer(null);
                this.finish();
                this.overridePendingTransition(R.anim.fadein, 0);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onBackPressed() {
        // The fade-in animation plays in place of the default transition when leaving.
        super.onBackPressed();
        this.finish();
        this.overridePendingTransition(R.anim.fadein, 0);
    }

}
