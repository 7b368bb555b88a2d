// Stand-in for the map view of the map library (com.google.android.gms.maps, not served): a renderer, so a plain
// placeholder view that lets the layouts holding it inflate. It draws no map; getMapAsync hands its one GoogleMap
// (which keeps what the app puts on it) to the callback on the main thread.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final GoogleMap map = new GoogleMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    /** The map this view shows. */
    public GoogleMap getMap() {
        return map;
    }

    /**
     * These lifecycle calls do nothing here, while the real view needs them to create, run and
     * release its map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
