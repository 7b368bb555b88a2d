/*
 * Sends local SDK records (event batches, the current device, users, preferences and messaging
 * tokens) to the backend as signed JSON POSTs through two Volley queues. Each send method marks
 * its record pending, serializes it with TBOpalJsonObjectRequestBodyFactory and wraps it in a
 * TBOpalJsonObjectRequest. That request's listeners then settle the record's server status: OK on
 * success, false on most failures, or deletion for events. Event batches go to a queue with four
 * network threads, so several batches can be in flight at once. Device, user, preferences and
 * token updates share a one-thread queue and are dispatched one at a time. A successful device
 * update also loads configuration from its response and can start a user update and push
 * registration.
 */
package co.syvitro.opal.sdk.io

import androidx.annotation.Keep
import co.syvitro.opal.sdk.configuration.ConfigurationManager
import co.syvitro.opal.sdk.database.Event
import co.syvitro.opal.sdk.database.MessagingToken
import co.syvitro.opal.sdk.database.Preferences
import co.syvitro.opal.sdk.database.TBOpalBaseDatabaseObject
import co.syvitro.opal.sdk.database.TBOpalManager
import co.syvitro.opal.sdk.database.User
import co.syvitro.opal.sdk.job.TBOpalFCMRegistrationJob
import co.syvitro.opal.sdk.kit.TBOpalKit
import co.syvitro.opal.sdk.kit.iface.AnalyticsInterface
import co.syvitro.opal.sdk.kit.iface.PushInterface
import co.syvitro.opal.sdk.util.Statics
import co.syvitro.opal.sdk.util.helper.Logger
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.NoCache
import org.json.JSONException
import org.json.JSONObject

class RequestManager {

    @Keep
    companion object {
        /**
         * Created on the first getInstance call and reused by every later call.
         */
        private var instance: RequestManager? = null

        fun getInstance(): RequestManager {
            if (RequestManager.instance == null) {
                RequestManager.instance = RequestManager()
            }
            return RequestManager.instance!!
        }

        val TAG = RequestManager::class.java.simpleName
    }

    private var singleRequestQueue: RequestQueue
    private var multipleRequestQueue: RequestQueue

    init {
        // NoCache means no response is ever stored or replayed; the final argument sets one
        // network dispatcher thread for this queue.
        singleRequestQueue = RequestQueue(
            NoCache(),
            BasicNetwork(
                HurlStack()
            ),1
        )
        // Same setup as the single queue, but with four dispatcher threads.
        multipleRequestQueue = RequestQueue(
            NoCache(),
            BasicNetwork(
                HurlStack()
            ), 4 )
        // Both queues are started here, so requests added later are dispatched without further
        // setup.
        singleRequestQueue.start()
        multipleRequestQueue.start()
    }

    fun <T> addToMultipleRequestQueue(req: Request<T>) {
        // A retry count of 0 and a backoff of 0 give one attempt per request; a timeout or failure
        // goes straight to the error listener.
        req.setRetryPolicy(DefaultRetryPolicy(Statics.DEFAULT_REQUEST_TIMEOUT, 0, 0f))
        multipleRequestQueue.add(req)
        Logger.internal().e(TAG, req.url)
    }

    fun <T> addToSingleRequestQueue(req: Request<T>) {
        req.setRetryPolicy(DefaultRetryPolicy(Statics.DEFAULT_REQUEST_TIMEOUT, 0, 0f))
        singleRequestQueue.add(req)
        Logger.internal().e(TAG, req.url)
    }

    /**
     * All given events are sent together in one request, so every outcome applies to the whole
     * batch.
     */
    fun logEventsInOpal(events: ArrayList<Event>) {
        Logger.internal().d(TAG, "logEventsInOpal")

        for (event in events) {
            // Each event is marked pending before serialization, so its status shows it is in
            // flight until a listener settles it.
            event.setStatusPending()
        }

        val json = TBOpalJsonObjectRequestBodyFactory.toEventsJson(events)

        val jsObjRequest = TBOpalJsonObjectRequest(
            Request.Method.POST,
            EndPoints.REPORT_EVENTS_URL,
            json,
            Response.Listener<JSONObject> { response -> // the response is already constructed as a JSONObject!
                Logger.internal().e(TAG, response.toString())
                // On success the sent events are removed from local storage rather than marked OK.
                TBOpalBaseDatabaseObject.deleteAll(events)
            },
            Response.ErrorListener { error ->
                Logger.internal().logVolleyError(TAG, error)

                // With no connection the events are kept and marked false.
                if (error != null && error is NoConnectionError) {
                    for (event in events) {
                        event.setStatusFalse()
                    }
                } else if (error != null && error.networkResponse != null && (error.networkResponse.statusCode == 400 || error.networkResponse.statusCode == 406)) {
                    TBOpalBaseDatabaseObject.deleteAll(events)
                } else {
                    for (event in events) {
                        event.setStatusFalse()
                    }
                }

            })

        addToMultipleRequestQueue(jsObjRequest)
    }

    fun updateActiveDeviceInOpal(registerPush: Boolean) {
        Logger.internal().d(TAG, "updateDeviceInOpal")

        // Requires the current application to have a device; the !! throws otherwise.
        val device = TBOpalManager.getInstance().currentApplication.device!!
        device.setStatusPending()

        val json = TBOpalJsonObjectRequestBodyFactory.toDeviceJson(device)

        val jsObjRequest = TBOpalJsonObjectRequest(
            Request.Method.POST,
            EndPoints.INIT_URL,
            json,
            Response.Listener<JSONObject> { response -> // the response is already constructed as a JSONObject!
                val sharedDevice = TBOpalManager.getInstance().currentApplication.device!!
                Logger.internal().e(TAG, response.toString())
                try {
                    // If the response has no createdAt, getLong throws, save is skipped and the
                    // remaining steps still run.
                    sharedDevice.setCreatedAt(response.getLong("createdAt"))
                    sharedDevice.save()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                // Only a status still pending is moved to OK, so a status that changed while the
                // request was in flight stays as it is.
                if (sharedDevice.serverStatus?.isPending == true) {
                    sharedDevice.setStatusOK()
                }

                // The same response body also carries configuration, and
                // ConfigurationManager.instance must already exist here.
                ConfigurationManager.instance!!.loadFromJson(response)

                // With registerPush, the active user is marked false and then re-sent, and FCM
                // registration is scheduled with the push kit.
                if (registerPush) {
                    val user = TBOpalManager.getInstance().activeUser
                    if (user != null) {
                        user.setStatusFalse()
                        updateUserInOpal(user)
                    }

                    TBOpalFCMRegistrationJob.scheduleJob(true)
                    val kit = TBOpalKit.getKitByName("OPAL_PUSH") as PushInterface?
                    kit?.registerForPushMessaging(true)

                }
            },
            Response.ErrorListener { error ->
                TBOpalManager.getInstance().currentApplication.device?.setStatusFalse()
                Logger.internal().logVolleyError(TAG, error)
            })

        addToSingleRequestQueue(jsObjRequest)
    }

    /**
     * trackLogin defaults to true, so callers that pass only a user also log the login event.
     */
    fun updateUserInOpal(user: User, trackLogin: Boolean = true ) {
        Logger.internal().d(TAG, "updateUserInOpal")

        user.setStatusPending()

        // Default users and logged-in users are posted to different endpoints.
        val targetUrl =
            if (user.isDefault) EndPoints.LOGIN_DEFAULT_USER_URL else EndPoints.LOGIN_USER_URL
        val json = TBOpalJsonObjectRequestBodyFactory.toUserJson(user)

        val pushKit = TBOpalKit.getKitByName("OPAL_PUSH") as PushInterface?
        val jsObjRequest = TBOpalJsonObjectRequest(
            Request.Method.POST,
            targetUrl,
            json,
            Response.Listener<JSONObject> { response -> // the response is already constructed as a JSONObject!
                if (user.serverStatus?.isPending == true) {
                    user.setStatusOK()
                }

                // After a successful user update the push kit fetches its inbox; on failure it
                // only refreshes the unread count.
                pushKit?.fetchInboxInternal()
            },
            Response.ErrorListener { error ->
                user.setStatusFalse()
                pushKit?.notifyUnreadCount()
                Logger.internal().logVolleyError(TAG, error)
            })

        addToSingleRequestQueue(jsObjRequest)


        // The login event is logged when the request is queued, whatever the server later answers.
        if( trackLogin ) {
            val analyticsKit =TBOpalKit.getKitByName("OPAL_ANALYTICS") as AnalyticsInterface?
            analyticsKit?.logDefaultAppEvent("+LOGIN", null)
        }

    }

    fun updatePreferencesInOpal(preferences: Preferences) {
        Logger.internal().d(TAG, "updatePreferencesInOpal")

        preferences.setStatusPending()

        val json = TBOpalJsonObjectRequestBodyFactory.toPreferencesJson(preferences)

        val jsObjRequest = TBOpalJsonObjectRequest(
            Request.Method.POST,
            EndPoints.REGISTER_PREFERENCES_URL,
            json,
            Response.Listener<JSONObject> { response -> // the response is already constructed as a JSONObject!
                Logger.internal().e(TAG, response.toString())
                if (preferences.serverStatus?.isPending == true) {
                    preferences.setStatusOK()
                }
            },
            Response.ErrorListener { error ->
                Logger.internal().logVolleyError(TAG, error)
                preferences.setStatusFalse()
            })

        addToSingleRequestQueue(jsObjRequest)
    }

    fun updatePushTokenInOpal(token: MessagingToken?) {
        // A null token, or a token whose string is null or empty, returns before anything changes
        // or is sent.
        if (token == null) return

        val tokenString = token.getToken()
        if (tokenString == null || tokenString.isEmpty()) return

        Logger.internal().d(TAG, "registerForPushMessagingInOpal")

        token.setStatusPending()

        val json = TBOpalJsonObjectRequestBodyFactory.toPushJson(token.getToken())

        val jsObjRequest = TBOpalJsonObjectRequest(
            Request.Method.POST,
            EndPoints.UPDATE_FCM_TOKEN_URL,
            json,
            Response.Listener<JSONObject> { response -> // the response is already constructed as a JSONObject!
                if (token.serverStatus?.isPending == true) {
                    token.setStatusOK()
                    // Unlike preferences and users here, the token's new status is saved in both
                    // listeners.
                    token.save()
                }

            },
            Response.ErrorListener { error ->
                token.setStatusFalse()
                token.save()
                Logger.internal().logVolleyError(TAG, error)
            })


        addToSingleRequestQueue(jsObjRequest)
    }
}
