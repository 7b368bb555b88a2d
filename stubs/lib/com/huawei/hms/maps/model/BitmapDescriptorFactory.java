// Stand-in for the map library's marker images (com.huawei.hms.maps.model, not served).
package com.huawei.hms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
