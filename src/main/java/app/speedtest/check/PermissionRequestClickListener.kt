/*
 * On click, asks the owning fragment for fine location and phone-state access under the check
 * fragment's request code, so that fragment's result handler processes the answer.
 */
package app.speedtest.check

import android.Manifest
import android.view.View

class PermissionRequestClickListener(val owner: DeviceCheckFragment) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        owner.requestPermissions(
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE
            ), SpeedTestDeviceCheckFragment.REQUEST_CODE
        )
    }

}
