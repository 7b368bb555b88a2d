/*
 * Receives Firebase messages and token updates, sets up TBOpalManager with the application
 * context, then submits the work to TBOpalExecutor as a TBOpalRunnable tagged with the class and
 * method names. The data from a message goes to the "OPAL_PUSH" kit, cast to PushInterface, which
 * shows a notification.
 */
package co.syvitro.opal.sdk.fcm

import co.syvitro.opal.sdk.database.TBOpalManager
import co.syvitro.opal.sdk.kit.TBOpalKit
import co.syvitro.opal.sdk.kit.iface.PushInterface
import co.syvitro.opal.sdk.util.TBOpalExecutor
import co.syvitro.opal.sdk.util.TBOpalRunnable

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

open class TBOpalFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        super.onMessageReceived(remoteMessage)

        // Runs on the calling thread before the task is submitted.
        TBOpalManager.init(applicationContext)
        TBOpalExecutor.submit(TBOpalRunnable("TBOpalFirebaseMessagingService", "onMessageReceived") {
            // If the lookup gives null or a kit of another type, the cast throws inside the
            // submitted task.
            val pushKit = TBOpalKit.getKitByName("OPAL_PUSH") as PushInterface
            pushKit.showNotification(remoteMessage!!.data)
        })
    }

    override fun onNewToken(token:String?) {
        super.onNewToken(token)

        // A null token throws here, and an empty token is skipped with no setup and nothing
        // submitted.
        if(token!!.isNotEmpty()){
            TBOpalManager.init(applicationContext)
            TBOpalExecutor.submit(TBOpalRunnable("TBOpalFirebaseMessagingService", "onNewToken", NewTokenAction(token)))
        }
    }
}
