// Stand-in for Huawei's location services (com.huawei.hms.location, not served; the device's location service):
// the client reads the device's position from the run's settings (see FusedLocationProviderClient).
package com.huawei.hms.location;

import android.app.Activity;
import android.content.Context;

public final class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient();
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient();
    }
}
