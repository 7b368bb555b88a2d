/*
 * A Robolectric shadow that answers GoogleApiAvailability's availability check from the
 * mb.device.gms system property, read on every call.
 */
package gr.selmetix.mobilebroadband

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Stand-in for the device's Google Play services, which Robolectric has not (the served library's
 * check finds no genuine services package): a shadow of GoogleApiAvailability that finds them when
 * -Dmb.device.gms=true. A test applies it with
 * `@Config(shadows = [GoogleServicesDevice::class], instrumentedPackages = ["com.google.android.gms.common"])`.
 */
@Implements(GoogleApiAvailability::class)
class GoogleServicesDevice {

    /**
     * Boolean.getBoolean is true only for the text "true", in any case, so an unset property gives
     * SERVICE_MISSING.
     */
    @Implementation
    fun isGooglePlayServicesAvailable(context: Context): Int =
        if (java.lang.Boolean.getBoolean("mb.device.gms")) ConnectionResult.SUCCESS else ConnectionResult.SERVICE_MISSING
}
