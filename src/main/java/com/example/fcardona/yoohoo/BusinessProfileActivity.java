/*
 * Shows one business's profile screen: contact details, today's opening hours, a fixed map
 * preview, an image gallery and a favorites toggle, plus login and registration dialogs for users
 * who are not signed in. onCreate reads the business and callback manager from SpotApp, fills the
 * views, wires every click handler and then starts the gallery and favorites queries in the
 * background. The favorites list kept here sets the favorites button's icon and is searched by
 * getFavorite, so it has to be loaded before a toggle or lookup. Every successful login ends in
 * loadFavorites, whose callback closes the progress and login dialogs.
 */
package com.example.fcardona.yoohoo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.parse.FindCallback;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.SignUpCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnMapReadyCallback so that the map fragment found in onCreate can hand the ready map
 * to onMapReady.
 */
public class BusinessProfileActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Business whose profile is shown, taken from SpotApp in onCreate; every handler and callback
     * below reads it.
     */
    private Business business;
    private TextView textView_email;
    private TextView textView_telefono;
    private TextView textView_website;
    /**
     * Logo view; its bitmap is set in onWindowFocusChanged, and its width also sets the thumbnail
     * size in the full-screen gallery dialog.
     */
    private ImageView imgBusiness;
    /**
     * Shown dialogs are kept in fields so that listeners built in other methods can dismiss them,
     * for example loadFavorites closing the login dialog after a login succeeds.
     */
    private AlertDialog showLogin;
    private AlertDialog showImage;
    private AlertDialog showRegister;

    /**
     * Set in onCreate from whether the business value was empty; the click handlers check these so
     * that placeholder text is never dialed, mailed or opened as a URL.
     */
    private  boolean hasEmail;
    private  boolean hasWebSite;
    private  boolean hasTelefono;
    private  int mPosition;

    /**
     * Created and shown when a login succeeds; loadFavorites dismisses it whether or not its query
     * fails.
     */
    private TransparentProgressDialog progress;

    private Activity mContext;
    private ParseUser user;
    /**
     * Favorites of the signed-in user, which getFavorite loops over; empty until the SpotApp cache
     * or the query fills it.
     */
    private List<ParseObject> listFavorites = new ArrayList<>();
    private CallbackManager callbackManager;
    private ImageButton btnFavorites;

    /**
     * Raw bytes of each gallery image, filled by loadImages; the thumbnails and the full-screen
     * dialog both decode from it.
     */
    private ArrayList<byte[]> listImages;
    private LinearLayout gallery;

    /**
     * Builds the whole screen in one pass: static text first, then click listeners, then the
     * background loads for images and favorites, whose callbacks add to views that must already be
     * bound here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_profile);

        mContext = this;
        user = ParseUser.getCurrentUser();
        business = SpotApp.getContext().getBusinessProfile();
        this.callbackManager = SpotApp.getContext().getCallbackManager();

        // getMapAsync returns at once; the marker and camera are set later in onMapReady.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(business.getName());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        imgBusiness = (ImageView)findViewById(R.id.imgBusiness);
        final TextView textView_description = (TextView)findViewById(R.id.textView_description);
        final TextView textView_horario = (TextView)findViewById(R.id.textView_DescriptionHorario);
        textView_telefono = (TextView)findViewById(R.id.textView_DescriptionTelefono);
        textView_email = (TextView)findViewById(R.id.textView_DescriptionEmail);
        textView_website = (TextView)findViewById(R.id.textView_DescriptionWebSite);
        gallery = (LinearLayout) findViewById(R.id.gallery);

        ImageButton btnCheck = (ImageButton)findViewById(R.id.btnCheck);
        ImageButton btnProducts = (ImageButton)findViewById(R.id.btnProducts);
        btnFavorites= (ImageButton) findViewById(R.id.btnFavorites);
        ImageButton btnOffers = (ImageButton)findViewById(R.id.btnOffers);
        ImageButton btnFacebook = (ImageButton)findViewById(R.id.btnFacebook);

        // User-facing placeholder texts shown when a field is empty or there are no hours for
        // today.
        String strEmptyDescription = "No hay descripción disponible"; 
        String strEmptyTelefono  = "No hay teléfono disponible";
        String strEmptyEmail = "No hay e-mail disponible";
        String strEmptyWebsite = "No hay website disponible";
        String strSinHorario = "No hay horario disponible para hoy";
        String strCerrado = "Cerrado";

        // Each contact field follows the same rule: an empty value shows its placeholder and
        // clears the matching has-flag, while a present value is shown as is and sets it.
        if (business.getBusinessDescription().isEmpty()){
            textView_description.setText(strEmptyDescription);
        }else {
            textView_description.setText(business.getBusinessDescription());
        }

        if (business.getPhone().isEmpty()){
            textView_telefono.setText(strEmptyTelefono);
            hasTelefono = false;
        }else {
            textView_telefono.setText(business.getPhone());
            hasTelefono = true;
        }

        if (business.getEmail().isEmpty()){
            textView_email.setText(strEmptyEmail);
            hasEmail = false;
        }else {
            textView_email.setText(business.getEmail());
            hasEmail = true;
        }

        if (business.getWebSite().isEmpty()){
            textView_website.setText(strEmptyWebsite);
            hasWebSite = false;
        }else {
            textView_website.setText(business.getWebSite());
            hasWebSite = true;
        }

        // Show today's opening hours
        Date today = new Date();
        // Calendar.DAY_OF_WEEK counts from Sunday as 1 up to Saturday as 7, so 2 is Monday and the
        // final else branch covers Sunday. For example, on a Wednesday the value is 4; if that day
        // is marked open with both times set, the text becomes the opening time, a hyphen and the
        // closing time. If either time is empty the no-hours text is shown, and if the day is not
        // marked open the text is the closed label.
        Calendar c = Calendar.getInstance();
        c.setTime(today);
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek == Calendar.MONDAY){
            if (business.isBoolMonday()){
                if (business.getOpenMonday().isEmpty() || business.getCloseMonday().isEmpty()){
                    textView_horario.setText(strSinHorario);
                }else {
                    textView_horario.setText(business.getOpenMonday() + "-" + business.getCloseMonday());
                }
            } else {
                textView_horario.setText(strCerrado);
            }
        }else if (dayOfWeek == Calendar.THURSDAY){
            if (business.isBoolThursday()){
                if (business.getOpenThursday().isEmpty() || business.getCloseThursday().isEmpty()){
                    textView_horario.setText(strSinHorario);
                } else {
                    textView_horario.setText(business.getOpenThursday() + "-" + business.getCloseThursday());
                }
            } else {
                textView_horario.setText(strCerrado);
            }
        }else if (dayOfWeek == Calendar.WEDNESDAY){
            if (business.isBoolWednesday()){
                if (business.getOpenWednesday().isEmpty() || business.getCloseWednesday().isEmpty()){
                    textView_horario.setText(strSinHorario);
                } else {
                    textView_horario.setText(business.getOpenWednesday() + "-" + business.getCloseWednesday());
                }
            } else {
                textView_horario.setText(strCerrado);
            }
        }else if (dayOfWeek == Calendar.TUESDAY){
            if (business.isBoolTuesday()){
                if (business.getOpenTuesday().isEmpty() || business.getCloseTuesday().isEmpty()){
                    textView_horario.setText(strSinHorario);
                } else {
                    textView_horario.setText(business.getOpenTuesday() + "-" + business.getCloseTuesday());
                }
            } else {
                textView_horario.setText(strCerrado);
            }
        }else if (dayOfWeek == Calendar.FRIDAY){
            if (business.isBoolFriday()){
                if (business.getOpenFriday().isEmpty() || business.getCloseFriday().isEmpty()){
                    textView_horario.setText(strSinHorario);
                } else {
                    textView_horario.setText(business.getOpenFriday() + "-" + business.getCloseFriday());
                }
            } else {
                textView_horario.setText(strCerrado);
            }
        }else if (dayOfWeek == Calendar.SATURDAY){
            if (business.isBoolSaturday()){
                if (business.getOpenSaturday().isEmpty() || business.getCloseSaturday().isEmpty()){
                    textView_horario.setText(strSinHorario);
                } else {
                    textView_horario.setText(business.getOpenSaturday() + "-" + business.getCloseSaturday());
                }
            } else {
                textView_horario.setText(strCerrado);
            }
        }else {
            if (business.isBoolSunday()){
                if (business.getOpenSunday().isEmpty() || business.getCloseSunday().isEmpty()){
                    textView_horario.setText(strSinHorario);
                } else {
                    textView_horario.setText(business.getOpenSunday() + "-" + business.getCloseSunday());
                }
            } else {
                textView_horario.setText(strCerrado);
            }
        }

        // Dials the shown number only when the CALL_PHONE permission is already granted; without
        // it the tap does nothing, and any exception from starting the call is caught and dropped.
        textView_telefono.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasTelefono){
                    try{
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        // The number is read back from the TextView, which holds the business
                        // phone because hasTelefono is true only in that case.
                        callIntent.setData(Uri.parse("tel:" + textView_telefono.getText().toString()));

                        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                            startActivity(callIntent);
                            mContext.overridePendingTransition(R.anim.enter, R.anim.exit);
                        }
                    }catch(Exception e){ }
                }
            }
        });

        // Opens a chooser for apps that handle ACTION_SEND with text/plain, with the business
        // address as the only recipient and an empty subject and body.
        textView_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasEmail){
                    try
                    {
                        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                        emailIntent.setType("text/plain");
                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{textView_email.getText().toString()});
                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "" );
                        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                        mContext.overridePendingTransition(R.anim.enter, R.anim.exit);

                    }catch(Exception e){ }
                }
            }
        });

        // A value with neither the http nor the https scheme has http prepended before parsing, so
        // a bare host name still makes a viewable URI.
        textView_website.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasWebSite){
                    String url = textView_website.getText().toString();
                    if (!url.startsWith("http://") && !url.startsWith("https://"))
                        url = "http://" + url;
                    Intent websiteIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // setPackage limits the view intent to that one browser package, so no other
                    // app is offered.
                    websiteIntent.setPackage("com.android.chrome");
                    startActivity(websiteIntent);
                    mContext.overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            }
        });

        // Shares a link to the business's Facebook page through the SDK's ShareDialog; without a
        // Facebook name it shows an error dialog.
        btnCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url;
                if (!business.getFacebookName().isEmpty()){
                    url = "https://www.facebook.com/" + business.getFacebookName() + "/?fref=ts";
                    ShareDialog shareDialog = new ShareDialog(mContext);
                    ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).build();
                    shareDialog.show(content);
                } else {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                    alertDialog.setTitle("Error");
                    alertDialog.setMessage(business.getName() + " no tiene Facebook")
                            .setNegativeButton("Ok", null).show();
                }
            }
        });

        btnProducts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ProductsCategoryActivity.class);
                startActivity(intent);
                mContext.overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });

        // Toggles the favorite for this business. With no user nothing happens; a user without a
        // username gets the login dialog; otherwise getFavorite decides between adding and
        // removing. Both paths update listFavorites and the button icon right after starting the
        // background save or delete, without waiting for the server.
        btnFavorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user != null){
                    if (user.getUsername() != null){
                        try {
                            if (getFavorite(business.getObjectId()) == null){
                                user.fetchIfNeeded();
                                // A new Favorites row links the business, by its id, with the
                                // current user, and is added to the local list so the next tap
                                // finds it and removes it.
                                ParseObject favorite = new ParseObject("Favorites");
                                favorite.put("business", ParseObject.createWithoutData("Business", business.getObjectId()));
                                favorite.put("user", user);
                                favorite.saveInBackground();
                                favorite.fetchIfNeeded();
                                listFavorites.add(favorite);
                                btnFavorites.setBackground(getResources().getDrawable(R.drawable.favoriteson));
                            } else {
                                // getFavorite is called again for each step; the row is deleted on
                                // the server in the background and dropped from the local list.
                                getFavorite(business.getObjectId()).deleteInBackground();
                                listFavorites.remove(getFavorite(business.getObjectId()));
                                btnFavorites.setBackground(getResources().getDrawable(R.drawable.favorites));
                            }
                        } catch (ParseException e) {

                        }
                    } else {
                        showModalLogin();
                    }
                }
            }
        });

        btnOffers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, OffersBusinessActivity.class);
                startActivity(intent);
                mContext.overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });

        btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url;
                if (!business.getFacebookName().isEmpty()) {
                    url = "https://www.facebook.com/" + business.getFacebookName();
                    if (!url.startsWith("http://") && !url.startsWith("https://"))
                        url = "http://" + url;
                    Intent websiteIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    websiteIntent.setPackage("com.android.chrome");
                    startActivity(websiteIntent);
                    mContext.overridePendingTransition(R.anim.enter, R.anim.exit);
                } else {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                    alertDialog.setTitle("Error");
                    alertDialog.setMessage(business.getName() + " no tiene Facebook")
                            .setNegativeButton("Ok", null).show();
                }
            }
        });

        // The gallery query runs in the background and adds thumbnails to the gallery layout when
        // it returns.
        loadImages();

        // An empty SpotApp cache counts as not loaded and triggers a query; a non-empty one is
        // used directly and only the icon is set here, since loadFavorites would otherwise set it.
        if (SpotApp.getContext().getFavorites().size() == 0){
            loadFavorites();
        } else {
            listFavorites = SpotApp.getContext().getFavorites();
            if (getFavorite(business.getObjectId()) != null){
                btnFavorites.setBackground(getResources().getDrawable(R.drawable.favoriteson));
            }
        }
    }

    /**
     * Queries the Favorites rows whose user field matches the current user's object id, only when
     * a user with a username exists. On success the result becomes listFavorites, is stored in
     * SpotApp and sets the button icon for this business. On success or failure the progress and
     * login dialogs are dismissed, which is how the login flows close themselves.
     */
    private void loadFavorites() {
        user = ParseUser.getCurrentUser();
        if (user != null)
            if (user.getUsername() != null) {
                ParseQuery<ParseObject> query = ParseQuery.getQuery("Favorites");
                query.whereContains("user", user.getObjectId());
                query.findInBackground(new FindCallback<ParseObject>() {
                    public void done(List<ParseObject> favorites, ParseException e) {
                        if (e == null) {
                            if (progress != null) progress.dismiss();
                            if (showLogin != null) showLogin.dismiss();
                            listFavorites = favorites;
                            SpotApp.getContext().setFavorites(listFavorites);
                            if (getFavorite(business.getObjectId()) != null){
                                btnFavorites.setBackground(getResources().getDrawable(R.drawable.favoriteson));
                            }
                        } else {
                            if (progress != null) progress.dismiss();
                            if (showLogin != null) showLogin.dismiss();
                        }
                    }
                });
            }
    }

    /**
     * Loads the ImageGallery rows for this business and, in the callback, fetches each image
     * file's bytes one by one; a row whose getData fails is skipped. Each image is then decoded
     * and scaled to a square of gallery_height on each side, padded, and added to the gallery
     * layout.
     */
    private void loadImages() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("ImageGallery");
        query.whereContains("business", business.getObjectId());
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> items, ParseException e) {
                if (e == null) {
                    // listImages is replaced, not appended to, so it only holds this query's
                    // images.
                    listImages = new ArrayList<>();
                    for (ParseObject item : items) {
                        try {
                            listImages.add(item.getParseFile("image").getData());
                        } catch (com.parse.ParseException e1) { }
                    }

                    int height = (int) mContext.getResources().getDimension(R.dimen.gallery_height);
                    int paddingLeft = (int) mContext.getResources().getDimension(R.dimen.paddingLeft);
                    int paddingRight = (int) mContext.getResources().getDimension(R.dimen.paddingRight);
                    int paddingBotton = (int) mContext.getResources().getDimension(R.dimen.paddingBotton);
                    int paddingTop = (int) mContext.getResources().getDimension(R.dimen.paddingTop);

                    for (int v = 0; v < listImages.size(); v++){

                        ImageView imgView = new ImageView(mContext);
                        LinearLayout.LayoutParams lpImage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(listImages.get(v), 0, listImages.get(v).length);
                        imgView.setImageBitmap(Bitmap.createScaledBitmap(bitmap,height, height, true));
                        imgView.setLayoutParams(lpImage);
                        // The view id is the image's position in listImages, counting from 0.
                        imgView.setId(v);
                        imgView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBotton);
                        // Any thumbnail opens the same full-screen dialog with every image; the
                        // tapped position is not passed on.
                        imgView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                    showModalImagenes();
                                }
                            });
                        gallery.addView(imgView);
                    }
                }
            }
        });
    }

    /**
     * Asks the Graph API for the signed-in Facebook user's fields and hands the JSON to
     * saveNewUser, then closes the login dialog. A null response, or an exception while reading it
     * or closing the dialog, shows an error toast.
     */
    private void getUserDetailsFromFB() {
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,email,name,cover,picture.type(large),birthday,gender,first_name,last_name");

        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "me",
                parameters,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        if (response != null) {
                            try {
                                JSONObject data = response.getJSONObject();
                                saveNewUser(data);
                                showLogin.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(mContext, "Error!", Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            Toast.makeText(mContext, "Error!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        ).executeAsync();
    }

    /**
     * Copies name, gender, e-mail and birthday from the Graph JSON onto the current Parse user and
     * saves it, blocking the calling thread. getString throws when a key is missing, so if, say,
     * birthday is absent the first four puts are kept, save is never called, and the JSONException
     * is only printed.
     */
    private void saveNewUser(JSONObject data) {
        final ParseUser user = ParseUser.getCurrentUser();

        try {
            user.fetchIfNeeded();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            user.put("firstName", data.getString("first_name"));
            user.put("lastName", data.getString("last_name"));
            user.put("gender", data.getString("gender"));
            user.put("email", data.getString("email"));
            user.put("birthday", data.getString("birthday"));

            try {
                user.save();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear search by business object id; returns the first Favorites row whose business matches,
     * or null when none does.
     */
    private ParseObject getFavorite(String id){
        for (ParseObject favorite : listFavorites){
            if (favorite.getParseObject("business").getObjectId().equals(id)){
                return favorite;
            }
        }
        return null;
    }

    /**
     * Each modal is an AsyncTask whose doInBackground does nothing, so onPostExecute builds and
     * shows the dialog on the UI thread right after execute.
     */
    private void showModalLogin(){
        ModalLogin modalLogin = new ModalLogin();
        modalLogin.execute("");
    }

    private void showModalRegister(){
        ModalRegister modalRegister = new ModalRegister();
        modalRegister.execute("");
    }

    private void showModalImagenes(){
        ModalImagenes modalImagenes = new ModalImagenes();
        modalImagenes.execute("");
    }

    /**
     * Puts a single marker on the business location and moves the camera there. Each later
     * animateCamera call replaces the one still running, so the view settles on the last position:
     * zoom 17, bearing 90 and tilt 30 around the point.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        LatLng point = new LatLng(business.getLatitude(), business.getLongitude());
        map.addMarker(new MarkerOptions().position(point).title("").icon(BitmapDescriptorFactory.fromResource(R.drawable.spotlocation)));
        map.moveCamera(CameraUpdateFactory.newLatLng(point));
        map.animateCamera(CameraUpdateFactory.zoomIn());
        map.animateCamera(CameraUpdateFactory.zoomTo(10), 2000, null);
        CameraPosition cameraPosition = new CameraPosition.Builder().target(point).zoom(17).bearing(90).tilt(30).build();
        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        // A tap anywhere on the map opens BusinessLocationActivity; it is the only interaction
        // left, since all gestures are turned off below.
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                Intent intent = new Intent(mContext, BusinessLocationActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });

        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setAllGesturesEnabled(false);
    }

    /**
     * Runs when the window gains or loses focus, by which point the logo view has been laid out;
     * getWidth is 0 before layout and createScaledBitmap rejects a zero size. The logo is decoded
     * and scaled to a square as wide as the view, then shown stretched with FIT_XY.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (business != null)
            if (business.getBusinessLogo() != null) {
                ViewGroup.LayoutParams layout = imgBusiness.getLayoutParams();
                Bitmap bitmap = BitmapFactory.decodeByteArray(business.getBusinessLogo(), 0, business.getBusinessLogo().length);
                imgBusiness.setImageBitmap(Bitmap.createScaledBitmap(bitmap, imgBusiness.getWidth(), imgBusiness.getWidth(), true));
                imgBusiness.setVisibility(View.VISIBLE);
                imgBusiness.setLayoutParams(layout);
                imgBusiness.setScaleType(ImageView.ScaleType.FIT_XY);
            }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The action bar's up arrow closes this screen with the same fade-in transition as the back
     * button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.fadein, 0);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.fadein, 0);
    }

    /**
     * Passes results to both ParseFacebookUtils and the shared CallbackManager so that the
     * Facebook login and the share dialog started from this screen can complete.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);
        this.callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Full-screen dialog that lists every gallery image. It is only reached by tapping a
     * thumbnail, and thumbnails exist only after loadImages has filled listImages.
     */
    private class ModalImagenes extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... urls) {
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            AlertDialog.Builder alertDialogImage = new AlertDialog.Builder(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            LayoutInflater inflater = mContext.getLayoutInflater();
            final View viewModal = inflater.inflate(R.layout.modal_image, null);
            ImageButton btnCancel = (ImageButton)viewModal.findViewById(R.id.btnCancel);
            LinearLayout galleryModal = (LinearLayout) viewModal.findViewById(R.id.gallery);

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showImage.dismiss();
                }
            });

            // Images here are squares as wide as the logo view, not gallery_height as in the
            // thumbnail strip.
            int widthImageBusiness = imgBusiness.getWidth();
            int paddingLeft = (int) mContext.getResources().getDimension(R.dimen.paddingLeft);
            int paddingRight = (int) mContext.getResources().getDimension(R.dimen.paddingRight);
            int paddingBotton = (int) mContext.getResources().getDimension(R.dimen.paddingBotton);
            int paddingTop = (int) mContext.getResources().getDimension(R.dimen.paddingTop);

            for (int v = 0; v < listImages.size(); v++){

                ImageView imgView = new ImageView(mContext);
                LinearLayout.LayoutParams lpImage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(listImages.get(v), 0, listImages.get(v).length);
                imgView.setImageBitmap(Bitmap.createScaledBitmap(bitmap, widthImageBusiness, widthImageBusiness, true));
                imgView.setLayoutParams(lpImage);
                imgView.setId(v);
                imgView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBotton);
                galleryModal.addView(imgView);
            }

            alertDialogImage.setView(viewModal);
            alertDialogImage.setTitle("");
            // Kept in showImage so the cancel button's listener can dismiss it.
            showImage = alertDialogImage.show();
        }
    }

    /**
     * Login dialog offering Facebook login, username and password login, and a link to the
     * register dialog. Both login paths show the progress dialog and call loadFavorites, whose
     * callback dismisses the progress and this dialog.
     */
    private class ModalLogin extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... urls) {
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            AlertDialog.Builder alertDialogLogin = new AlertDialog.Builder(mContext, android.R.style.Theme_Translucent_NoTitleBar);
            View viewModal = mContext.getLayoutInflater().inflate(R.layout.modal_login, null);
            ImageButton btnCancel = (ImageButton)viewModal.findViewById(R.id.btnCancel);
            Button btnLogin = (Button) viewModal.findViewById(R.id.btnLogin);
            Button btnFacebookParse = (Button) viewModal.findViewById(R.id.btnFacebookParse);
            TextView textView_register = (TextView) viewModal.findViewById(R.id.textView_register);
            final EditText editTextUser = (EditText) viewModal.findViewById(R.id.editTextUser);
            final EditText editTextPassword = (EditText) viewModal.findViewById(R.id.editTextPassword);

            textView_register.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showModalRegister();
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLogin.dismiss();
                }
            });

            // Requests read permissions through ParseFacebookUtils. A null user shows a failure
            // toast and logs out; a new user also has profile fields pulled from the Graph API
            // before the favorites load; a returning user only loads favorites.
            btnFacebookParse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<String> permissions = Arrays.asList("public_profile","email","user_birthday","user_friends");
                    ParseFacebookUtils.logInWithReadPermissionsInBackground(mContext, permissions, new LogInCallback() {
                        @Override
                        public void done(ParseUser user, ParseException err) {
                            if (user == null) {
                                Toast.makeText(mContext, "Fallo en el Registro!", Toast.LENGTH_SHORT).show();
                                ParseUser.logOut();
                            } else if (user.isNew()) {
                                progress = new TransparentProgressDialog(mContext, R.drawable.progress);
                                progress.show();
                                getUserDetailsFromFB();
                                loadFavorites();
                            } else {
                                progress = new TransparentProgressDialog(mContext, R.drawable.progress);
                                progress.show();
                                loadFavorites();
                            }
                        }
                    });
                }
            });

            btnLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both fields must be non-empty before a login is tried; a failed login keeps
                    // the dialog open and shows a toast.
                    if (!editTextUser.getText().toString().isEmpty() && !editTextPassword.getText().toString().isEmpty()){
                        ParseUser.logInInBackground(editTextUser.getText().toString(), editTextPassword.getText().toString(), new LogInCallback() {
                            public void done(ParseUser user, ParseException e) {
                                if (user != null) {
                                    progress = new TransparentProgressDialog(mContext, R.drawable.progress);
                                    progress.show();
                                    loadFavorites();
                                } else {
                                    Toast.makeText(mContext, "Verifique usuario y contraseña", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }else{
                        Toast.makeText(mContext, "Usuario y contraseña son requeridos!", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            alertDialogLogin.setView(viewModal);
            alertDialogLogin.setTitle("");
            // Stored in showLogin because the cancel button, getUserDetailsFromFB, loadFavorites
            // and the register flow all dismiss it through this field.
            showLogin = alertDialogLogin.show();
            showLogin.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    /**
     * Registration dialog. It checks that all six fields are filled and the two passwords match,
     * signs up the current Parse user with the username and password, then saves the name and
     * e-mail fields in a second step.
     */
    private class ModalRegister extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... urls) {
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            AlertDialog.Builder alertDialogRegister = new AlertDialog.Builder(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            View viewModal = mContext.getLayoutInflater().inflate(R.layout.modal_register, null);
            ImageButton btnCancel = (ImageButton)viewModal.findViewById(R.id.btnCancel);
            Button btnRegister = (Button) viewModal.findViewById(R.id.btnRegister);
            final EditText editTextEmail = (EditText) viewModal.findViewById(R.id.editTextEmail);
            final EditText editTextUser = (EditText) viewModal.findViewById(R.id.editTextUser);
            final EditText editTextName = (EditText) viewModal.findViewById(R.id.editTextName);
            final EditText editTextLastName = (EditText) viewModal.findViewById(R.id.editTextLastName);
            final EditText editTextPassword = (EditText) viewModal.findViewById(R.id.editTextPassword);
            final EditText editTextConfirmPassword = (EditText) viewModal.findViewById(R.id.editTextConfirmPassword);

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRegister.dismiss();
                }
            });

            btnRegister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!editTextEmail.getText().toString().isEmpty() && !editTextUser.getText().toString().isEmpty() && !editTextName.getText().toString().isEmpty() && !editTextLastName.getText().toString().isEmpty() && !editTextPassword.getText().toString().isEmpty() && !editTextConfirmPassword.getText().toString().isEmpty()){
                        if (editTextPassword.getText().toString().equals(editTextConfirmPassword.getText().toString())){
                            String accountUsername = editTextUser.getText().toString();
                            String accountPassword = editTextPassword.getText().toString();
                            // The username and password are set on the object returned by
                            // getCurrentUser, and signUpInBackground is called on that object.
                            final ParseUser user = ParseUser.getCurrentUser();
                            user.setUsername(accountUsername);
                            user.setPassword(accountPassword);

                            user.signUpInBackground(new SignUpCallback() {
                                @Override
                                public void done(ParseException e) {
                                    if (e != null) {
                                        Toast.makeText(mContext, "Fallo en el Registro!", Toast.LENGTH_SHORT).show();
                                    } else {
                                        final ParseUser user = ParseUser.getCurrentUser();
                                        // Gender is always stored as "male" on this path; the
                                        // other values come from the form.
                                        user.put("lastName", editTextLastName.getText().toString());
                                        user.put("gender", "male");
                                        user.put("firstName", editTextName.getText().toString());
                                        user.put("email", editTextEmail.getText().toString());

                                        user.saveInBackground(new SaveCallback() {
                                            public void done(ParseException e) {
                                                if (e != null) {
                                                    Toast.makeText(mContext, "Fallo en guardar Registro!", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    // After the profile save succeeds, both the register
                                                    // and login dialogs are closed; if fetchIfNeeded
                                                    // throws, neither is dismissed and no toast is
                                                    // shown.
                                                    try {
                                                        user.fetchIfNeeded();
                                                        showRegister.dismiss();
                                                        showLogin.dismiss();
                                                        Toast.makeText(mContext, "Login success!", Toast.LENGTH_SHORT).show();
                                                        loadFavorites();
                                                    } catch (ParseException parseException) {

                                                    }

                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        } else {
                            Toast.makeText(mContext, "Confirmación de contraseña inválida!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mContext, "Se requiere completar el formulario!", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            alertDialogRegister.setView(viewModal);
            alertDialogRegister.setTitle("");
            // Kept in showRegister so the cancel button and the save callback can dismiss it.
            showRegister = alertDialogRegister.show();
            showRegister.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }
}
