// Stand-in for the map library's marker image (com.google.android.gms.maps.model, not served): the drawable's id.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
