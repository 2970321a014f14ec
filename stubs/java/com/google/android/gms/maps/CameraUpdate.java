// Plain stand-in for Google Maps: it draws nothing and only records what it is given.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/** Describes one camera change; GoogleMap applies it. Unset parts are null. */
public final class CameraUpdate {
    final LatLng target;
    final Float zoom;
    final float zoomBy;
    final CameraPosition position;

    CameraUpdate(LatLng target, Float zoom, float zoomBy, CameraPosition position) {
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
        this.position = position;
    }
}
