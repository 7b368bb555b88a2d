// Stand-in for the device's fused location service behind play-services-location (see LocationServices). The
// device's position is a setting of the run: system properties mb.device.lat and mb.device.lng (none set: the device
// has no fix). Updates deliver it at once and then every interval of the request, until removed. Only the members
// the app calls work; the others fail as on a device without the service.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ApiKey;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

final class DeviceLocationClient implements FusedLocationProviderClient {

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

    @Override
    public Task<Location> getLastLocation() {
        return Tasks.forResult(position());
    }

    @Override
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        // A null looper means the main looper here; the real client takes the calling thread's
        // looper and fails on a thread without one.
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
                    // Only the request's interval counts here; maxUpdates, durationMillis and the
                    // minimum update interval, which the real client honours, are ignored.
                    target.postDelayed(this, request.getIntervalMillis());
                }
            }
        };
        removeLocationUpdates(callback);
        updates.put(callback, target);
        target.post(update);
        return Tasks.forResult(null);
    }

    @Override
    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        Handler handler = updates.remove(callback);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        return Tasks.forResult(null);
    }

    private static <T> Task<T> missing() {
        return Tasks.forException(new UnsupportedOperationException("not in the location stand-in"));
    }

    @Override
    public ApiKey<Api.ApiOptions.NoOptions> getApiKey() {
        // Null here; the real client returns its ApiKey.
        return null;
    }

    @Override
    public Task<Void> flushLocations() {
        return missing();
    }

    @Override
    public Task<Location> getCurrentLocation(int priority, CancellationToken token) {
        return missing();
    }

    @Override
    public Task<Location> getCurrentLocation(CurrentLocationRequest request, CancellationToken token) {
        return missing();
    }

    @Override
    public Task<Location> getLastLocation(LastLocationRequest request) {
        return missing();
    }

    @Override
    public Task<LocationAvailability> getLocationAvailability() {
        return missing();
    }

    @Override
    public Task<Void> removeLocationUpdates(PendingIntent intent) {
        return missing();
    }

    @Override
    public Task<Void> removeLocationUpdates(LocationListener listener) {
        return missing();
    }

    @Override
    public Task<Void> requestLocationUpdates(LocationRequest request, PendingIntent intent) {
        return missing();
    }

    @Override
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationListener listener, Looper looper) {
        return missing();
    }

    @Override
    public Task<Void> requestLocationUpdates(LocationRequest request, Executor executor, LocationCallback callback) {
        return missing();
    }

    @Override
    public Task<Void> requestLocationUpdates(LocationRequest request, Executor executor, LocationListener listener) {
        return missing();
    }

    @Override
    public Task<Void> setMockLocation(Location location) {
        return missing();
    }

    @Override
    public Task<Void> setMockMode(boolean mode) {
        return missing();
    }
}
