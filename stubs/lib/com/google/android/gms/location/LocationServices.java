// Stand-in for the entry point of play-services-location (served, but its client reaches the device's Play services
// location service, which is not there: under Robolectric every call fails with API_NOT_CONNECTED). This class takes
// the served one's place on the class path; the client it hands out (DeviceLocationClient) reads the device's
// position from the run's settings. The rest of the library (requests, callbacks, results, tasks) is the real one.
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;

/**
 * Unlike the served class, there is no getSettingsClient, getGeofencingClient or API field.
 */
public class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new DeviceLocationClient();
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new DeviceLocationClient();
    }
}
