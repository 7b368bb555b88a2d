// Stand-in for the map library's ready callback (com.huawei.hms.maps, not served).
package com.huawei.hms.maps;

public interface OnMapReadyCallback {
    void onMapReady(HuaweiMap map);
}
