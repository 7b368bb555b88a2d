/*
 * Animates the fragment's Huawei map camera to the last known location once the location task
 * succeeds, centring on it at zoom 17.
 */
package app.speedtest.check

import android.location.Location

import com.huawei.hmf.tasks.OnSuccessListener
import com.huawei.hms.maps.CameraUpdateFactory
import com.huawei.hms.maps.model.CameraPosition
import com.huawei.hms.maps.model.LatLng

import gr.selmetix.mobilebroadband.fragment.SpeedMapHMSFragment

class LastLocationListener(private val fragment: SpeedMapHMSFragment) :
    OnSuccessListener<Location> {
    override fun onSuccess(location: Location?) {
        // A successful task can still deliver no location, which leaves the camera unchanged.
        if (location != null) {
            val lat = location.latitude
            val lng = location.longitude
            val cameraUpdate = CameraUpdateFactory.newCameraPosition(
                CameraPosition.Builder().target(LatLng(lat, lng)).zoom(17.0f)
                    .build()
            )
            // The safe call skips the animation while the fragment has no map.
            fragment.huaweiMap?.animateCamera(cameraUpdate)
        }
    }
}
