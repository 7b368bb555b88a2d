// Stand-in for the map library's camera move (com.google.android.gms.maps, not served): a new target and zoom, or
// bounds to fit, whose centre becomes the target (there is no viewport to fit a zoom to).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition applyTo(CameraPosition current) {
        return new CameraPosition(target != null ? target : current.target, zoom != null ? zoom : current.zoom);
    }

    static CameraUpdate of(LatLngBounds bounds) {
        return new CameraUpdate(bounds.getCenter(), null);
    }
}
