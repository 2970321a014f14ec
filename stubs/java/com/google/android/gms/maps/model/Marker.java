// Plain stand-in for Google Maps: it draws nothing and only records what it is given.
package com.google.android.gms.maps.model;

/** A marker placed by GoogleMap.addMarker; equality is identity. */
public final class Marker {
    private final LatLng position;
    private final String title;
    private final BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.icon = options.getIcon();
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }

    /** The icon the marker was given. */
    public BitmapDescriptor getIcon() {
        return icon;
    }
}
