// Plain stand-in for Google Maps: it draws nothing and only records what it is given.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** The drawable resource this descriptor was made from. */
    public int getResourceId() {
        return resourceId;
    }
}
