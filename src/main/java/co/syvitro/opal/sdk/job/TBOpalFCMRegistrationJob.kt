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
import f.f0.e_2
import f.f0.h_2
import f.f0.p_2
import j.g.c.c_2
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
            // doWork reads "force" back from the input data.
            val values = HashMap<String, Any>()
            values["force"] = force
            val data = e_2(values)
            e_2.c(data)
            val request = p_2.a_2(TBOpalFCMRegistrationJob::class.java).e(f.f0.a_2.EXPONENTIAL, Statics.EXPONENTIAL_BACKOFF, TimeUnit.MILLISECONDS)
            request.c.e = data
            val workRequest = request.a(TAG).b()

            workManager.a(TAG, h_2.REPLACE, workRequest).a()
        }

    }

    @SuppressWarnings("deprecation")
    override fun doWork(): ListenableWorker.Result {

        Logger.internal().w(TAG, "doWork()")

        // A missing or non-Boolean "force" value counts as false.
        val force = inputData.a.get("force") as? Boolean ?: false

        var pushGateway: PushGateway?
        var messagingToken: MessagingToken

        pushGateway = PushGateway.getPushGateway(TBOpalManager.getInstance().currentApplication)
        messagingToken = MessagingToken.getOrCreateMessagingToken()
        var pushToken = messagingToken.token

        if (pushGateway == null) {
            Logger.internal().e(TAG, "pushGateway is null")
            // Without a gateway, a forced run still resends a non-blank cached token; every path
            // here returns the same result.
            if (force) {
                if (!pushToken.isNullOrBlank()) {
                    updateToken(messagingToken, pushToken)
                }
            }
            return ListenableWorker.Result.b()
        }

        // Stays null if fetching the token throws.
        var mToken: String? = null
        try {
            mToken = FirebaseInstanceId.getInstance(c_2.b()).getToken(pushGateway.senderID, "FCM")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            val validPushToken = !mToken.isNullOrBlank()
            val pushTokenIsBlank = pushToken.isNullOrBlank()

            // find which push token to use
            if (force) {
                if (validPushToken || pushTokenIsBlank) {
                    // new token OR invalid token
                    pushToken = mToken
                }
                // otherwise use old push token which is a HACK!
            } else {
                if (!validPushToken) {
                    // A blank new token replaces the cached one unless the cached one is non-blank
                    // and serverStatus?.isFalse() is true.
                    if (pushTokenIsBlank || messagingToken.serverStatus?.isFalse() != true) {
                        // invalid new token: blank cached token OR server status not false
                        pushToken = mToken // use invalid token
                    }
                } else if (pushToken == mToken && messagingToken.serverStatus?.isFalse() == false) {
                    // regular usage. Best pathways
                    return ListenableWorker.Result.c_2()
                } else {
                    pushToken = mToken
                }
            }

            // A null token sends nothing and falls through to the result at the end; a blank but
            // non-null token is still sent.
            if (pushToken != null) {
                updateToken(messagingToken, pushToken)
                return ListenableWorker.Result.c_2()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ListenableWorker.Result.b()
    }

    private fun updateToken(messagingToken: MessagingToken, pushToken: String?) {
        // The token is set on the object before the request, so it is changed even if the request
        // fails.
        messagingToken.token = pushToken
        RequestManager.getInstance().updatePushTokenInOpal(messagingToken)
    }

}
