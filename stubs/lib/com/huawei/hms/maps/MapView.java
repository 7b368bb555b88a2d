// Stand-in for the map view of the map library (com.huawei.hms.maps, not served): a renderer, so a plain
// placeholder view that lets the layouts holding it inflate. It draws no map.
package com.huawei.hms.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
