/*
 * Reads the app's own package info with its permissions and components. It throws
 * TBOpalConfigurationException at the first missing requirement, checked in this order: INTERNET
 * permission, rich push activity, messaging service, broadcast receiver.
 */
package co.syvitro.opal.sdk.util.helper

import android.Manifest
import android.content.pm.PackageManager
import co.syvitro.opal.sdk.Opal
import co.syvitro.opal.sdk.exception.TBOpalConfigurationException
import co.syvitro.opal.sdk.fcm.TBOpalFirebaseMessagingService
import co.syvitro.opal.sdk.push.receiver.TBOpalBroadcastReceiver
import co.syvitro.opal.sdk.push.rich.OpalRichPushMessageActivity

/**
 * Checks that the app's manifest declares the permissions and components the SDK needs.
 */
object ManifestValidatorHelper {
    @Throws(TBOpalConfigurationException::class)
    fun validateManifestConfiguration() {
        val info = Opal.ctx.packageManager.getPackageInfo(Opal.ctx.packageName,
            PackageManager.GET_PERMISSIONS or PackageManager.GET_ACTIVITIES or PackageManager.GET_SERVICES or PackageManager.GET_RECEIVERS)
        // Matches exact fully qualified class names. A null array, meaning none are declared,
        // counts as missing.
        fun declared(components: Array<out android.content.pm.ComponentInfo>?, cls: Class<*>) = components?.any { it.name == cls.name } == true
        // Only the first failure is reported: a manifest missing both the permission and the
        // activity yields MISSING_PERMISSIONS.
        if (info.requestedPermissions?.contains(Manifest.permission.INTERNET) != true) {
            throw TBOpalConfigurationException(TBOpalConfigurationException.MISSING_PERMISSIONS)
        }
        if (!declared(info.activities, OpalRichPushMessageActivity::class.java)) {
            throw TBOpalConfigurationException(TBOpalConfigurationException.MISSING_ACTIVITIES)
        }
        if (!declared(info.services, TBOpalFirebaseMessagingService::class.java)) {
            throw TBOpalConfigurationException(TBOpalConfigurationException.MISSING_SERVICES)
        }
        if (!declared(info.receivers, TBOpalBroadcastReceiver::class.java)) {
            throw TBOpalConfigurationException(TBOpalConfigurationException.MISSING_RECEIVERS)
        }
    }
}
