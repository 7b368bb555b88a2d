/*
 * Registers the device's FCM push token with the Opal backend through a one-time WorkManager job.
 * scheduleJob passes a force flag as input data and enqueues unique work under TAG with REPLACE.
 * doWork reads the push gateway and the stored MessagingToken, fetches a fresh token for the
 * gateway's sender ID, and decides which token to keep. A chosen token is written to the
 * MessagingToken and sent through RequestManager. Otherwise the job returns retry and backs off
 * exponentially.
 */
package co.syvitro.opal.sdk.job

import android.content.Context
import androidx.annotation.Keep
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import co.syvitro.opal.sdk.database.MessagingToken
import co.syvitro.opal.sdk.database.PushGateway
import co.syvitro.opal.sdk.database.TBOpalManager
import co.syvitro.opal.sdk.io.RequestManager
import co.syvitro.opal.sdk.util.Statics
import co.syvitro.opal.sdk.util.helper.Logger
import com.google.firebase.iid.FirebaseInstanceId
import androidx.work.BackoffPolicy
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import com.google.firebase.FirebaseApp
import java.util.HashMap
import java.util.concurrent.TimeUnit

class TBOpalFCMRegistrationJob(appContext: Context, workerParams: WorkerParameters) : TBOpalJob(appContext, workerParams) {

    @Keep
    @SuppressWarnings("WeakerAccess")
    companion object {

        @Keep
        @JvmStatic
        var TAG = PREFIX + "FCM_registration_job"
            private set

        /**
         * @param force - updates the token even if it is unchanged
         */
        @JvmStatic
        @Keep
        fun scheduleJob(force: Boolean = false) {
            val values = HashMap<String, Any>()
            // force is stored as a Boolean so that doWork can read it with getBoolean, which falls
            // back to false when the key is absent.
            values["force"] = force
            val data = Data.Builder().putAll(values).build()
            val request = OneTimeWorkRequest.Builder(TBOpalFCMRegistrationJob::class.java).setBackoffCriteria(BackoffPolicy.EXPONENTIAL, Statics.EXPONENTIAL_BACKOFF.toLong(), TimeUnit.MILLISECONDS)
            request.setInputData(data)
            val workRequest = request.addTag(TAG).build()

            workManager.beginUniqueWork(TAG, ExistingWorkPolicy.REPLACE, workRequest).enqueue()
        }

    }

    @SuppressWarnings("deprecation")
    override fun doWork(): ListenableWorker.Result {

        Logger.internal().w(TAG, "doWork()")

        val force = inputData.getBoolean("force", false)

        val pushGateway = PushGateway.getPushGateway(TBOpalManager.getInstance().currentApplication)
        // With no stored MessagingToken there is nothing to update, so the job retries.
        val messagingToken = MessagingToken.getOrCreateMessagingToken() ?: return ListenableWorker.Result.retry()
        var pushToken = messagingToken.getToken()

        if (pushGateway == null) {
            Logger.internal().e(TAG, "pushGateway is null")
            // With force set and a non-blank cached token, the cached token is resent even though
            // there is no gateway, and the job still returns retry.
            if (force) {
                if (!pushToken.isNullOrBlank()) {
                    updateToken(messagingToken, pushToken)
                }
            }
            return ListenableWorker.Result.retry()
        }

        var newToken: String? = null
        try {
            // Any failure here leaves newToken null, which the checks below treat the same as a
            // blank token.
            newToken = FirebaseInstanceId.getInstance(FirebaseApp.getInstance()).getToken(pushGateway.getSenderID(), "FCM")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            val validPushToken = !newToken.isNullOrBlank()
            val pushTokenIsBlank = pushToken.isNullOrBlank()

            // find which push token to use
            if (force) {
                // For example, new "b" with cached "a" gives "b". New null with a blank cached
                // token gives null, which leads to retry. New null with cached "a" keeps "a" and
                // resends it.
                if (validPushToken || pushTokenIsBlank) {
                    // new token OR invalid token
                    pushToken = newToken
                }
                // otherwise use old push token which is a HACK!
            } else {
                // If the new token is valid, equals the cached one, and serverStatus is false, the
                // job returns success without sending anything.
                if (!validPushToken) {
                    // A blank new token replaces the cached one unless the cached one is non-blank
                    // and serverStatus?.isFalse is true.
                    if (pushTokenIsBlank || messagingToken.serverStatus?.isFalse != true) {
                        // invalid new token: blank cached token OR server status not false
                        pushToken = newToken // use invalid token
                    }
                } else if (pushToken == newToken && messagingToken.serverStatus?.isFalse == false) {
                    // regular usage. Best pathways
                    return ListenableWorker.Result.success()
                } else {
                    // This branch is reached for a valid new token that differs from the cached
                    // one, or whose serverStatus is not false or is null.
                    pushToken = newToken
                }
            }

            // Null means no usable token, so the job retries. A blank but non-null token is still
            // written and sent.
            if (pushToken != null) {
                updateToken(messagingToken, pushToken)
                return ListenableWorker.Result.success()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // This is reached when no token was chosen, or when choosing or sending a token threw an
        // exception.
        return ListenableWorker.Result.retry()
    }

    /**
     * The token is written into messagingToken first, so updatePushTokenInOpal receives the object
     * already holding the chosen value.
     */
    private fun updateToken(messagingToken: MessagingToken, pushToken: String?) {
        messagingToken.setToken(pushToken)
        RequestManager.getInstance().updatePushTokenInOpal(messagingToken)
    }

}
