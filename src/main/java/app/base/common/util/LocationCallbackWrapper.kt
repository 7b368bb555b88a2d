/*
 * Subclasses the HMS LocationCallback and forwards each location result, null included, unchanged
 * to the wrapped callback; no other callback is overridden.
 */
package app.base.common.util

import com.huawei.hms.location.LocationCallback
import com.huawei.hms.location.LocationResult

/** The location callback handed to the (Huawei) location client, passing each result on to callback. */
class LocationCallbackWrapper(private val callback: LocationCallback) : LocationCallback() {

    override fun onLocationResult(result: LocationResult?) = callback.onLocationResult(result)
}
