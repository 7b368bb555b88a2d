package co.syvitro.opal.sdk.push

import android.os.Handler
import android.os.Looper

import androidx.annotation.Keep

import co.syvitro.opal.sdk.InitializationMode
import co.syvitro.opal.sdk.Opal
import co.syvitro.opal.sdk.database.TBOpalManager
import co.syvitro.opal.sdk.exception.TBOpalException
import co.syvitro.opal.sdk.kit.TBOpalKit
import co.syvitro.opal.sdk.push.model.TBOpalNotification
import co.syvitro.opal.sdk.push.rich.OpalRichPushMessageActivity
import co.syvitro.opal.sdk.util.Extensions
import co.syvitro.opal.sdk.util.TBOpalExecutor
import co.syvitro.opal.sdk.util.TBOpalRunnable
import co.syvitro.opal.sdk.util.helper.Logger
import co.syvitro.opal.sdk.util.helper.UtilitiesHelper

import com.google.firebase.messaging.RemoteMessage

import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

import app.push.DisablePushMessagingAction
import app.push.EnablePushMessagingAction
import app.push.PushStatusRunnable

/**
 * Public class to be used to control the push kit.
 */
object OpalPush {

    /**
     * Initializes the push kit with the given sender ID.
     * [RuntimeException] will be thrown if the legacy opal-push kit is also present in the app.
     * [NullPointerException] will be thrown if the sender ID is empty.
     *
     *
     * Note: This method must be called from the main process; elsewhere it returns `null`.
     * @param senderId    provide the sender ID for this app.
     * @param mode        the initialization mode of this kit instance
     */
    @JvmStatic
    @Keep
    @JvmOverloads
    fun init(senderId: String, mode: InitializationMode = InitializationMode.ON): TBOpalKit? {
        // Loading the legacy helper class by name detects the old push module. If it loads, init
        // always throws. ClassNotFoundException is the expected, silent path.
        try {
            Class.forName("co.syvitro.opal.sdk.push.util.helper.GCMHelper")
            throw RuntimeException("opal-push-FCM kit is not compatible with opal-push kit. Please migrate to FCM and remove opal-push module from your app dependencies.")
        } catch (e: ClassNotFoundException) {
            // Do nothing if class not found
        }

        val context = Opal.ctx
        // Without a context, or outside the main process, nothing is configured and null is
        // returned. This runs before the sender ID check, so an empty ID does not throw here.
        if (context == null || with(Extensions) { context.isInMainProcess() }.not()) {
            return null
        }

        // An empty sender ID is reported as NullPointerException, as the documented contract says.
        if (UtilitiesHelper.isNotEmpty(senderId).not()) {
            throw NullPointerException("senderId is null")
        }

        PushKit.instance.senderId = senderId
        PushKit.instance.initializationMode = mode

        return PushKit.instance
    }

    /**
     * Determines if a push notification is relevant to the SDK.
     * @param remoteMessage  is the [RemoteMessage] notification to check.
     * @return whether the push notification is from the SDK or not.
     */
    @JvmStatic
    @Keep
    fun isOpalNotification(remoteMessage: RemoteMessage?): Boolean {
        // A null message is never treated as an Opal notification.
        return remoteMessage?.let {
            TBOpalNotification.isOpalNotification(it.data)
        } ?: false
    }

    /**
     * Reports to [callback], on the main thread, whether the current device is enabled to receive push notifications.
     */
    @JvmStatic
    @Keep
    @Throws(Exception::class)
    fun isRegisteredForPushMessaging(callback: PushMessagingStatusCallback) {
        TBOpalExecutor.submit(TBOpalRunnable("OpalPush", "isRegisteredForPushMessaging") {

            // Stays false if the kit is unavailable, there is no gateway, or the application
            // lookup throws TBOpalException.
            var handled = false

            if (PushKit.instance.isAvailable) {
                try {
                    val pushGateway = TBOpalManager.getInstance().currentApplicationOrThrow.pushGateway
                    if (pushGateway != null) {
                        handled = pushGateway.shouldReceivePushMessages()
                    }
                } catch (e: TBOpalException) {
                    // Do nothing, will return `false`
                }

            }

            // The check runs on the SDK executor. The result is posted to the main looper, so the
            // callback always runs on the main thread.
            Handler(Looper.getMainLooper()).post(
                PushStatusRunnable(
                    callback,
                    handled
                )
            )
        })
    }

    /**
     * This function defines if the SDK should open the parent application
     * when a campaign is dismissed
     *
     * @param shouldOpenApp the boolean to set
     */
    @JvmStatic
    @Keep
    fun openAppOnCampaignDismiss(shouldOpenApp: Boolean) {
        // This sets a field on the activity class itself, so it applies to every later dismissal,
        // not to one instance.
        OpalRichPushMessageActivity.openApp = shouldOpenApp
    }

    /**
     * This function registers the device to receive push notifications.
     *
     *
     * Note:  This function is asynchronous.
     */
    @JvmStatic
    @Keep
    fun enablePushMessaging() {
        val kit = PushKit.instance ?: return

        Logger.external().d("Enable Push Messaging")

        try {
            // Registration is asynchronous. If the executor rejects the task, the action never
            // runs and the error is only logged.
            TBOpalExecutor.submit(
                TBOpalRunnable(
                    PushKit.TAG,
                    "enablePushMessaging",
                    EnablePushMessagingAction(kit, "Enable Push Messaging")
                )
            )
        } catch (ex: Exception) {
            Logger.external().e("Enable Push Messaging", "OPAL is not initialized. Please check the OPAL SDK Documentation")
        }
    }

    /**
     * This function unregisters the device from receiving push notifications.
     *
     *
     * Note:  This function is asynchronous.
     */
    @JvmStatic
    @Keep
    fun disablePushMessaging() {
        val kit = PushKit.instance ?: return

        Logger.external().d("Disable Push Messaging")

        try {
            // As with enabling, a failed submit is only logged and the device stays as it was.
            TBOpalExecutor.submit(
                TBOpalRunnable(
                    PushKit.TAG,
                    "disablePushMessaging",
                    DisablePushMessagingAction(kit, "Disable Push Messaging")
                )
            )
        } catch (ex: Exception) {
            Logger.external().e("Disable Push Messaging", "OPAL is not initialized. Please check the OPAL SDK Documentation")
        }
    }
}
