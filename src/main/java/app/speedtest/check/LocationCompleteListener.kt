package app.speedtest.check

import android.location.Location

import app.logging.AppLogger

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/**
 * Handles the results of the callback
 *
 */
class LocationCompleteListener : OnCompleteListener<Location?> {
    private val owner: MapFragment

    constructor(owner: MapFragment) {
        this.owner = owner
    }

    override fun onComplete(task: Task<Location?>) {
        // A task that succeeds without a location (no recent fix) counts as no location.
        if (task.isSuccessful && task.result != null) {
            // The result becomes both the fallback and the last location, so both hold the same
            // fix afterwards.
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
            AppLogger.forClass(LocationCompleteListener::class.java).log("onComplete", task.exception.toString())
            // With no location, the my-location button is turned off and isMyLocationEnabled is
            // left as it was.
            owner.map!!.uiSettings.isMyLocationButtonEnabled = false
        }
    }
}
