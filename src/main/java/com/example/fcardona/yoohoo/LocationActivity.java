/*
 * Shows businesses of one chosen category as markers around the device location that SpotApp
 * shares across screens. onCreate fills a category picker and requests the map asynchronously;
 * onMapReady stores the map, wires listeners, enables the my-location layer once permission is
 * held and centres the camera. Confirming a category calls loadBusiness, which queries Parse in
 * the background and adds one marker per business, recording each in KeysMarker. That lookup
 * drives both the custom info window and the tap on it, which hands the business to SpotApp and
 * opens its profile screen.
 */
package com.example.fcardona.yoohoo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity serves as its own map callback, click listener, drag listener and info-window
 * adapter; the click and drag handlers have empty bodies, so only map readiness and info windows
 * do any work.
 */
public class LocationActivity extends AppCompatActivity implements OnMapReadyCallback,
        GoogleMap.OnMapClickListener,
        GoogleMap.OnMapLongClickListener,
        GoogleMap.OnMarkerDragListener,
        GoogleMap.InfoWindowAdapter {
    /**
     * Null until onMapReady runs; loadBusiness checks it and shows a message instead of querying
     * while it is unset.
     */
    private GoogleMap mMap;
    /**
     * Starts false and is set by whichever path first centres the camera: onMapReady, the
     * permission result, or the first location fix.
     */
    private boolean cameraCentered;
    /**
     * Holds this activity so the anonymous listeners and the Parse callback can build dialogs,
     * toasts and intents.
     */
    private Activity mContext;
    private RelativeLayout layoutCategories;
    private TextView textView_Category;
    private NumberPicker picker;
    /**
     * Request code that onRequestPermissionsResult matches to know the answer belongs to the
     * location request.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    /**
     * Links each marker on the map to the business it shows; loadBusiness clears it together with
     * the map, and getInfoWindow and the info-window click read it.
     */
    private Map<Marker, Business> KeysMarker = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        mContext = this;
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later through onMapReady, so mMap stays null until then.
        mapFragment.getMapAsync(this);

        // Empties the title and shows the up arrow, which onOptionsItemSelected handles as the
        // home item.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        layoutCategories = (RelativeLayout) findViewById(R.id.layoutCategories);
        textView_Category = (TextView) findViewById(R.id.textView_Category);
        TextView textView_Ok = (TextView) findViewById(R.id.textView_Ok);
        picker = (NumberPicker) findViewById(R.id.number_picker);

        String strCategory = "Elige una categoría";
        textView_Category.setText(strCategory);

        // Tapping the label opens the picker panel; the OK label hides it again once a choice is
        // made.
        textView_Category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutCategories.setVisibility(View.VISIBLE);
            }
        });

        textView_Ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no categories the picker never gets a range or names, so OK does nothing
                // and the panel stays open.
                if (SpotApp.getContext().getCategories().size() > 0) {
                    // The picker shows the names sorted, so the category is found by the chosen name.
                    Category chosen = SpotApp.getContext().getCategories().get(picker.getValue());
                    // The raw index gives only a fallback; the loop replaces it with any category
                    // whose name equals the shown name, the last one if names repeat. Example:
                    // names [X, C, A] display as [X, A, C]; picking index 1 shows A and selects
                    // the third category, not C at index 1.
                    for (Category tmp : SpotApp.getContext().getCategories()) {
                        if (picker.getDisplayedValues() != null && tmp.getName().equals(picker.getDisplayedValues()[picker.getValue()]))
                            chosen = tmp;
                    }
                    textView_Category.setText(chosen.getName());
                    // Reloads markers for the chosen category's id; this is the only call to
                    // loadBusiness.
                    loadBusiness(chosen.getObjectId());
                    layoutCategories.setVisibility(View.GONE);
                }
            }
        });

        // Names are collected in the order SpotApp holds them, matching the indexes used by the OK
        // handler's fallback.
        ArrayList<String> arrayList = new ArrayList<>();
        for (Category tmp : SpotApp.getContext().getCategories()) {
            arrayList.add(tmp.getName());
        }

        if (arrayList.size() > 0) {
            String[] arrayCategories = arrayList.toArray(new String[arrayList.size()]);
            // Sorts only from index 1 to the end, so the first category keeps position 0 and the
            // rest follow natural String order, which puts uppercase letters before lowercase.
            Arrays.sort(arrayCategories, 1, arrayCategories.length);

            // The picker range runs from 0 to n-1, one value per name, so getValue indexes
            // straight into the displayed names.
            picker.setMinValue(0);
            picker.setMaxValue(arrayCategories.length - 1);
            picker.setDisplayedValues(arrayCategories);
        }
    }

    /**
     * Rebuilds the map for one category: it removes every marker, recentres on the shared
     * location, then fetches matching businesses in the background. With no map it only shows a
     * toast; with no known location the map has already been cleared before its toast appears.
     */
    private void loadBusiness(String objectId) {
        if (mMap != null) {
            // Markers and their lookup entries are cleared together, so KeysMarker never points at
            // markers that are no longer shown.
            mMap.clear();
            KeysMarker.clear();

            if (SpotApp.getContext().getGlobalLocation() != null) {
                LatLng point = new LatLng(SpotApp.getContext().getGlobalLocation().getLatitude(),
                        SpotApp.getContext().getGlobalLocation().getLongitude());
                // The centre jumps at once, then the zoom to level 14 animates from that point.
                CameraUpdate center = CameraUpdateFactory.newLatLng(point);
                CameraUpdate zoom = CameraUpdateFactory.zoomTo(14);
                mMap.moveCamera(center);
                mMap.animateCamera(zoom);

                ParseQuery<ParseObject> query = ParseQuery.getQuery("BusinessCategory");
                // Parse whereContains matches substrings, so any row whose category string
                // contains this id is returned; include fetches each linked business in the same
                // request so its fields can be read below.
                query.whereContains("category", objectId);
                query.include("business");
                query.findInBackground(new FindCallback<ParseObject>() {
                    // Runs when the query finishes; if e is set nothing is shown and the map stays
                    // empty.
                    public void done(List<ParseObject> list, ParseException e) {
                        if (e == null) {
                            if (list.size() > 0) {
                                for (ParseObject tmp : list) {
                                    ParseObject objectBusiness;
                                    try {
                                        objectBusiness = tmp.getParseObject("business");

                                        // A business without a logo file gets null bytes, which
                                        // getInfoWindow checks before decoding; if fetching the
                                        // bytes throws, the catch drops only this business, which
                                        // gets no marker, and the loop goes on.
                                        Business business = new Business(objectBusiness.getObjectId(),
                                                objectBusiness.getString("name"),
                                                objectBusiness.getParseFile("businessLogo") != null ? objectBusiness.getParseFile("businessLogo").getData() : null);

                                        business.setBusinessDescription(objectBusiness.getString("businessDescription"));
                                        business.setPhone(objectBusiness.getString("phone"));
                                        business.setEmail(objectBusiness.getString("email"));
                                        business.setWebSite(objectBusiness.getString("webSite"));
                                        // Both coordinates come from the GeoPoint in the location
                                        // field and later place the marker.
                                        business.setLatitude(objectBusiness.getParseGeoPoint("location").getLatitude());
                                        business.setLongitude(objectBusiness.getParseGeoPoint("location").getLongitude());
                                        business.setFacebookName(objectBusiness.getString("facebookName"));

                                        // Each day has an open flag plus opening and closing
                                        // times, kept as the strings read from Parse.
                                        business.setBoolMonday(objectBusiness.getBoolean("boolMonday"));
                                        business.setOpenMonday(objectBusiness.getString("openMonday"));
                                        business.setCloseMonday(objectBusiness.getString("closeMonday"));

                                        business.setBoolThursday(objectBusiness.getBoolean("boolThursday"));
                                        business.setOpenThursday(objectBusiness.getString("openThursday"));
                                        business.setCloseThursday(objectBusiness.getString("closeThursday"));

                                        business.setBoolWednesday(objectBusiness.getBoolean("boolWednesday"));
                                        business.setOpenWednesday(objectBusiness.getString("openWednesday"));
                                        business.setCloseWednesday(objectBusiness.getString("closeWednesday"));

                                        business.setBoolTuesday(objectBusiness.getBoolean("boolTuesday"));
                                        business.setOpenTuesday(objectBusiness.getString("openTuesday"));
                                        business.setCloseTuesday(objectBusiness.getString("closeTuesday"));

                                        business.setBoolFriday(objectBusiness.getBoolean("boolFriday"));
                                        business.setOpenFriday(objectBusiness.getString("openFriday"));
                                        business.setCloseFriday(objectBusiness.getString("closeFriday"));

                                        business.setBoolSaturday(objectBusiness.getBoolean("boolSaturday"));
                                        business.setOpenSaturday(objectBusiness.getString("openSaturday"));
                                        business.setCloseSaturday(objectBusiness.getString("closeSaturday"));

                                        business.setBoolSunday(objectBusiness.getBoolean("boolSunday"));
                                        business.setOpenSunday(objectBusiness.getString("openSunday"));
                                        business.setCloseSunday(objectBusiness.getString("closeSunday"));

                                        LatLng point = new LatLng(business.getLatitude(), business.getLongitude());
                                        // The title is the business name, which getInfoWindow
                                        // displays, and the icon is the location drawable.
                                        Marker marker = mMap.addMarker(new MarkerOptions()
                                                        .position(point)
                                                        .title(business.getName())
                                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.location))
                                        );
                                        // Marker objects are the keys, so later lookups compare
                                        // the tapped marker against them.
                                        KeysMarker.put(marker, business);
                                    } catch (ParseException ignored) {
                                    }
                                }
                            } else {
                                // An empty result shows a no-results dialog, and the map stays
                                // cleared.
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setTitle("");
                                builder.setMessage("Lo sentimos, no se encontró resultados.");
                                builder.setPositiveButton("Ok", null);
                                builder.show();
                            }
                        }
                    }
                });
            } else {
                Toast.makeText(mContext, "Lo sentimos no se posee su ubicación actual!", Toast.LENGTH_LONG).show();
            }
        } else {
            // Before onMapReady has set mMap, the load is refused with this message.
            Toast.makeText(mContext, "Se requieren los servicios de Google Play Services!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only reached when getInfoWindow returns null; returning null here as well makes the map use
     * its default info window.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public void onMapClick(LatLng point) {

    }

    @Override
    public void onMapLongClick(LatLng point) {

    }

    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {

    }

    /**
     * The up arrow closes the screen with the fade-in animation, the same way onBackPressed does.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                overridePendingTransition(R.anim.fadein, 0);
                return true;
            }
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
     * Runs once the map fragment is ready. From Android M on, location permissions are checked at
     * run time; below that they are granted at install, so the my-location layer is enabled
     * straight away.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        if (mMap != null) {
            mMap.setOnMapClickListener(this);
            mMap.setOnMapLongClickListener(this);
            mMap.setOnMarkerDragListener(this);
            mMap.setInfoWindowAdapter(this);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Both fine and coarse location must already be granted here; otherwise the fine
                // permission is requested and onRequestPermissionsResult enables the layer if it
                // is granted.
                if ((ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                        && (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                    mMap.setMyLocationEnabled(true);
                    if (SpotApp.getContext().getGlobalLocation() != null) {
                        CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(SpotApp.getContext().getGlobalLocation().getLatitude(),
                                SpotApp.getContext().getGlobalLocation().getLongitude()));
                        CameraUpdate zoom = CameraUpdateFactory.zoomTo(14);
                        mMap.moveCamera(center);
                        mMap.animateCamera(zoom);
                        // cameraCentered marks that the camera has been centred, so the location
                        // listener stops re-centring it on every fix.
                        cameraCentered = true;
                    }
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                            MY_PERMISSIONS_REQUEST_LOCATION);
                }
            } else {
                mMap.setMyLocationEnabled(true);
                if (SpotApp.getContext().getGlobalLocation() != null) {
                    CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(SpotApp.getContext().getGlobalLocation().getLatitude(),
                            SpotApp.getContext().getGlobalLocation().getLongitude()));
                    CameraUpdate zoom = CameraUpdateFactory.zoomTo(14);
                    mMap.moveCamera(center);
                    mMap.animateCamera(zoom);
                    cameraCentered = true;
                }
            }

            // Every fix is saved in SpotApp as the shared location that loadBusiness and later
            // centring read; the camera follows only the first fix, and only if no earlier path
            // has centred it.
            mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(Location location) {
                    SpotApp.getContext().setGlobalLocation(location);
                    if (!cameraCentered) {
                        CameraUpdate center = CameraUpdateFactory.newLatLng(
                                new LatLng(location.getLatitude(), location.getLongitude()));
                        CameraUpdate zoom = CameraUpdateFactory.zoomTo(14);
                        mMap.moveCamera(center);
                        mMap.animateCamera(zoom);
                        cameraCentered = true;
                    }
                }
            });

            // Tapping an info window finds its business in KeysMarker, stores it in SpotApp for
            // the profile screen, and opens that screen with the enter and exit animations.
            mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    for (Map.Entry<Marker, Business> entry : KeysMarker.entrySet()) {
                        if (entry.getKey().equals(marker)) {
                            Intent intent = new Intent(mContext, BusinessProfileActivity.class);
                            SpotApp.getContext().setBusinessProfile(entry.getValue());
                            startActivity(intent);
                            mContext.overridePendingTransition(R.anim.enter, R.anim.exit);
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds the popup for a marker found in KeysMarker, showing the marker title as the name and
     * the logo decoded from its bytes when present. A marker missing from the map yields null, so
     * the map falls back to getInfoContents.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        View view = null;
        for (Map.Entry<Marker, Business> entry : KeysMarker.entrySet()) {
            if (entry.getKey().equals(marker)) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.map_popup, null);
                TextView textView_Name = (TextView) view.findViewById(R.id.textView_Name);
                textView_Name.setText(marker.getTitle());
                final ImageView imgBusiness = (ImageView) view.findViewById(R.id.imgBusiness);
                ViewGroup.LayoutParams layout = imgBusiness.getLayoutParams();
                if (entry.getValue().getBusinessLogo() != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(entry.getValue().getBusinessLogo(), 0,
                            entry.getValue().getBusinessLogo().length);
                    imgBusiness.setImageBitmap(bitmap);
                }
                imgBusiness.setVisibility(View.VISIBLE);
                imgBusiness.setLayoutParams(layout);
                // Stops at the first matching marker, since one popup view is returned.
                break;
            }
        }

        return view;
    }

    /**
     * Handles the answer to the fine-location request made in onMapReady.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // Only the first result is read, because the request asked for one permission; the
                // fine permission is checked again before enabling the layer, which the Maps API
                // requires.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        mMap.setMyLocationEnabled(true);
                        if (SpotApp.getContext().getGlobalLocation() != null) {
                            CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(SpotApp.getContext().getGlobalLocation().getLatitude(),
                                    SpotApp.getContext().getGlobalLocation().getLongitude()));
                            CameraUpdate zoom = CameraUpdateFactory.zoomTo(14);
                            mMap.moveCamera(center);
                            mMap.animateCamera(zoom);
                            cameraCentered = true;
                        }
                    }
                } else {
                    // A denial, or an empty result from a cancelled request, only shows a toast;
                    // the map still works without the location layer.
                    Toast.makeText(mContext, "Permisos de localización denegados!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
