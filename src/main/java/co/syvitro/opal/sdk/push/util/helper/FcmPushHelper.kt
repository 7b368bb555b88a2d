/*
 * Keeps the server's push-messaging registration for this device in step with a PushGateway's
 * state. The public enable and disable entry points check predicates on the gateway, then queue a
 * POST carrying the device entity id to the enable or disable endpoint. Listeners built with the
 * same gateway handle the response and the error. Enabling can also schedule the FCM registration
 * job that obtains the messaging token.
 */
package co.syvitro.opal.sdk.push.util.helper

import androidx.annotation.Keep
import co.syvitro.opal.sdk.database.PushGateway
import co.syvitro.opal.sdk.database.TBOpalManager
import co.syvitro.opal.sdk.exception.TBOpalException
import co.syvitro.opal.sdk.io.EndPoints
import co.syvitro.opal.sdk.io.RequestManager
import co.syvitro.opal.sdk.io.TBOpalJsonObjectRequest
import co.syvitro.opal.sdk.job.TBOpalFCMRegistrationJob
import co.syvitro.opal.sdk.push.io.DisablePushMessagingInOpalListener
import co.syvitro.opal.sdk.push.io.DisablePushMessagingInOpalErrorListener
import co.syvitro.opal.sdk.push.io.EnablePushMessagingInOpalListener
import co.syvitro.opal.sdk.push.io.EnablePushMessagingInOpalErrorListener
import co.syvitro.opal.sdk.push.io.PushRequestManager
import co.syvitro.opal.sdk.util.helper.Logger
import com.android.volley.Request
import org.json.JSONException
import org.json.JSONObject

class FcmPushHelper {

    @Keep
    companion object {
        val TAG = FcmPushHelper::class.java.simpleName

        /**
         * Does nothing for a null gateway or when shouldUnregisterFromPushMessagingInOpal is
         * false.
         */
        @Throws(TBOpalException::class)
        fun disablePushMessaging(pushGateway: PushGateway?) {
            Logger.internal().d(TAG, "disablePushMessaging")

            if(pushGateway != null && pushGateway.shouldUnregisterFromPushMessagingInOpal()) {
                disablePushMessagingInOpal(pushGateway)
            }
        }

        /**
         * The body is {"entity_id": <device entity id>}. If put fails, the empty body is still
         * sent. Requests go through addToSingleRequestQueue on RequestManager.
         */
        private fun disablePushMessagingInOpal(pushGateway: PushGateway) {
            Logger.internal().e(TAG, "disablePushMessagingInOpal")
            Logger.internal().d(PushRequestManager.TAG, "disablePushMessagingInOpal")

            val body = JSONObject()
            try {
                body.put("entity_id", TBOpalManager.getInstance().currentApplication.deviceEntityId)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            Logger.internal().e("TBOpalPushJsonObjectRequestBodyFactory", "Object: $body")

            val request = TBOpalJsonObjectRequest(Request.Method.POST, EndPoints.DISABLE_PUSH_MESSAGING_URL, body,
                DisablePushMessagingInOpalListener(pushGateway),
                DisablePushMessagingInOpalErrorListener(pushGateway))
            RequestManager.getInstance().addToSingleRequestQueue(request)
        }

        /**
         * With force set, the registration job is scheduled with true and exactly one request is
         * sent, enable or disable, chosen by shouldReceivePushMessages. Without force, the job is
         * scheduled only when a token exists and asks for a new FCM token, and only an enable
         * request can be sent, never a disable.
         */
        fun enablePushMessaging(pushGateway: PushGateway?, force: Boolean) {
            Logger.internal().d(TAG, "enablePushMessaging")

            if(pushGateway != null) {
                val messagingToken = TBOpalManager.getInstance().currentApplication.messagingToken

                if(force) {
                    TBOpalFCMRegistrationJob.scheduleJob(true)

                    if(pushGateway.shouldReceivePushMessages()) {
                        enablePushMessagingInOpal(pushGateway)
                    } else {
                        disablePushMessagingInOpal(pushGateway)
                    }
                } else {
                    if(messagingToken != null && messagingToken.shouldRequestFCMToken()) {
                        Logger.internal().d(TAG, "shouldRequestFCMToken")
                        TBOpalFCMRegistrationJob.scheduleJob()
                    }

                    if(pushGateway.shouldRegisterForPushMessagingInOpal()) {
                        Logger.internal().d(TAG, "shouldRegisterForPushMessagingInOpal")
                        enablePushMessagingInOpal(pushGateway)
                    }
                }
            }
        }

        /**
         * The gateway is set pending before the request is queued, so its status shows pending
         * until the listeners it is passed to handle the reply.
         */
        private fun enablePushMessagingInOpal(pushGateway: PushGateway) {
            Logger.internal().e(TAG, "enablePushMessagingInOpal")
            Logger.internal().d(PushRequestManager.TAG, "enablePushMessagingInOpal")
            pushGateway.setStatusPending()

            val body = JSONObject()
            try {
                body.put("entity_id", TBOpalManager.getInstance().currentApplication.deviceEntityId)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            Logger.internal().e("TBOpalPushJsonObjectRequestBodyFactory", "Object: $body")

            val request = TBOpalJsonObjectRequest(Request.Method.POST, EndPoints.ENABLE_PUSH_MESSAGING_URL, body,
                EnablePushMessagingInOpalListener(pushGateway),
                EnablePushMessagingInOpalErrorListener(pushGateway))
            RequestManager.getInstance().addToSingleRequestQueue(request)
        }
    }
}
