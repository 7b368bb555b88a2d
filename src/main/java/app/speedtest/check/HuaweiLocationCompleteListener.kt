package app.speedtest.check

import android.location.Location

import app.logging.AppLogger

import com.huawei.hms.maps.CameraUpdateFactory
import com.huawei.hms.maps.model.LatLng

import com.huawei.hmf.tasks.OnCompleteListener
import com.huawei.hmf.tasks.Task

/**
 * Handles the results of the callback
 *
 */
class HuaweiLocationCompleteListener : OnCompleteListener<Location?> {
    private val owner: HuaweiMapFragment

    constructor(owner: HuaweiMapFragment) {
        this.owner = owner
    }

    /**
     * Same flow as LocationCompleteListener, using the HMS map types.
     */
    override fun onComplete(task: Task<Location?>) {
        // A task that succeeds without a location (no recent fix) counts as no location.
        if (task.isSuccessful && task.result != null) {
            owner.fallbackLocation = task.result
            owner.lastLocation = owner.fallbackLocation
            // Assumes the map is ready; a null map throws here.
            owner.map!!.animateCamera(
                CameraUpdateFactory.newLatLngZoom(
                    LatLng(
                        owner.fallbackLocation!!.latitude,
                        owner.fallbackLocation!!.longitude
                    ), owner.zoomLevel.toFloat()
                )
            )

            owner.map!!.uiSettings.isMyLocationButtonEnabled = true
            owner.map!!.isMyLocationEnabled = true
        } else {
            // The failure cause, if any, is logged
            AppLogger.forClass(HuaweiLocationCompleteListener::class.java).log("onComplete", task.exception.toString())
            // With no location, only the my-location button is turned off.
            owner.map!!.uiSettings.isMyLocationButtonEnabled = false
        }
    }
}
