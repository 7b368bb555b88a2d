/*
 * On each click, requests fine location and phone-state permissions together under the fragment's
 * REQUEST_CODE, so the fragment can match the result to this request.
 */
package app.speedtest.check

import android.Manifest
import android.view.View

class LocationPermissionClickListener(private val fragment: SpeedTestDeviceCheckFragment) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.requestPermissions(
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE
            ),
            SpeedTestDeviceCheckFragment.REQUEST_CODE
        )
    }
}
