/*
 * Success callback for a location task that moves the SpeedMapFragment camera to the reported
 * position at zoom 17.
 */
package app.speedtest.check

import android.location.Location
import com.google.android.gms.tasks.OnSuccessListener
import gr.selmetix.mobilebroadband.fragment.SpeedMapFragment

class LocationSuccessListener(private val fragment: SpeedMapFragment) : OnSuccessListener<Location> {
    override fun onSuccess(location: Location?) {
        // The task can succeed with no location, and in that case the camera stays where it is.
        if (location != null)
            fragment.apply {
                moveCameraTo(location.latitude, location.longitude, 17.0f, true)
            }
    }
}
