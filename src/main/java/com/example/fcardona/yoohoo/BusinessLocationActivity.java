/*
 * Shows one business on a map, centered on its stored coordinates and zoomed to street level. The
 * business comes from SpotApp's business profile, which the grid screen sets before navigating,
 * and it is read in onCreate before the map is requested. onMapReady then places a marker and
 * moves the camera there.
 */
package com.example.fcardona.yoohoo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class BusinessLocationActivity extends AppCompatActivity implements OnMapReadyCallback
{

    private Business business;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_location);

        // Must be read before getMapAsync returns a map, because onMapReady uses this field. A
        // profile must already be set in SpotApp before this screen starts.
        business = SpotApp.getContext().getBusinessProfile();

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setTitle(business.getName());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onMapReady(GoogleMap map)
    {
        // The marker and camera both use the latitude and longitude copied from the backend's
        // location geo point.
        LatLng point = new LatLng(business.getLatitude(), business.getLongitude());
        map.addMarker(new MarkerOptions().position(point).title("").icon(BitmapDescriptorFactory.fromResource(R.drawable.location)));
        map.moveCamera(CameraUpdateFactory.newLatLng(point));
        // The camera jumps to the point first, then animates to zoom level 15 over 2000 ms. The
        // later zoomTo call takes over from the zoomIn step.
        map.animateCamera(CameraUpdateFactory.zoomIn());
        map.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        boolean handled;
        switch (item.getItemId())
        {
            // Finishes with the same fade-in transition used by the business grid screen.
            case android.R.id.home: //Go back to the last activity with the fading animation
                finish();
                overridePendingTransition(R.anim.fadein, 0);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onBackPressed()
    {
        // The fade-in transition is applied after the default back handling.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.fadein,0);
    }

}
