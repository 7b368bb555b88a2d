// Stand-in for Huawei's fused location client (com.huawei.hms.location, not served; the device's location service).
// The device's position is a setting of the run: system properties mb.device.lat and mb.device.lng (none set: the
// device has no fix). Updates deliver it at once and then every interval of the request, until removed.
package com.huawei.hms.location;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hmf.tasks.Task;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {

    /** Each callback's updates run on a handler of their own. */
    private final Map<LocationCallback, Handler> updates = new HashMap<>();

    /** The device's position now, or null without a fix. */
    static Location position() {
        String lat = System.getProperty("mb.device.lat");
        String lng = System.getProperty("mb.device.lng");
        if (lat == null || lng == null) {
            return null;
        }
        Location location = new Location("fused");
        location.setLatitude(Double.parseDouble(lat));
        location.setLongitude(Double.parseDouble(lng));
        location.setTime(System.currentTimeMillis());
        return location;
    }

    public Task<Location> getLastLocation() {
        return Task.forResult(position());
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        Handler target = new Handler(looper != null ? looper : Looper.getMainLooper());
        Runnable update = new Runnable() {
            @Override
            public void run() {
                Location location = position();
                if (location != null) {
                    callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
                }
                // A callback removed meanwhile (also from within its own result) gets nothing more.
                if (updates.get(callback) == target) {
                    // Only the interval sets the pace here; the request's fastest interval and
                    // priority have no effect, while the real client uses both.
                    target.postDelayed(this, request.getInterval());
                }
            }
        };
        removeLocationUpdates(callback);
        updates.put(callback, target);
        target.post(update);
        return Task.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        Handler handler = updates.remove(callback);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        return Task.forResult(null);
    }
}
