/*
 * Subclasses the Play services LocationCallback and forwards each location result and each
 * availability change, unchanged, to the wrapped callback. These two overrides are its whole
 * behaviour.
 */
package app.core.helper

import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult

/** The location callback handed to the (Google) location client, passing each result on to callback. */
class LocationCallbackWrapper(private val callback: LocationCallback) : LocationCallback() {

    override fun onLocationResult(result: LocationResult) = callback.onLocationResult(result)

    override fun onLocationAvailability(availability: LocationAvailability) = callback.onLocationAvailability(availability)
}
