// Plain stand-in for Google Maps: it draws nothing and only records what it is given.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
