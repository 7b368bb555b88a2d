// Stand-in for the map library's ready callback (com.google.android.gms.maps, not served).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
