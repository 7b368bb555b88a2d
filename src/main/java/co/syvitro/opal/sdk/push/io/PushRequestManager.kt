/*
 * Builds and sends the inbox requests for the current device: fetching the inbox and reporting
 * items as read or deleted. Each method builds a JSON body from the device, the active user or
 * each item, wraps it in a POST TBOpalJsonObjectRequest and hands it to RequestManager. The fetch
 * and read requests go on the single queue and the delete request goes on the multiple queue. The
 * read and delete methods mark every item pending before sending. Their response and error
 * handlers then set each item to OK or false, or delete it, so an item stays pending while its
 * request is in flight.
 */
package co.syvitro.opal.sdk.push.io

import androidx.annotation.Keep

import co.syvitro.opal.sdk.database.Application
import co.syvitro.opal.sdk.database.InboxItem
import co.syvitro.opal.sdk.database.TBOpalManager
import co.syvitro.opal.sdk.io.EndPoints
import co.syvitro.opal.sdk.io.RequestManager
import co.syvitro.opal.sdk.io.TBOpalJsonObjectRequest
import co.syvitro.opal.sdk.push.inbox.InboxManager
import co.syvitro.opal.sdk.model.error.OpalError
import co.syvitro.opal.sdk.util.Statics
import co.syvitro.opal.sdk.util.helper.JSONHelper
import co.syvitro.opal.sdk.util.helper.Logger
import co.syvitro.opal.sdk.util.helper.UtilitiesHelper
import com.android.volley.VolleyError

import com.android.volley.Request
import com.android.volley.Response

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class PushRequestManager {

    @Keep
    companion object {
        /**
         * Created on the first getInstance call and returned on every later call.
         */
        private var sharedInstance: PushRequestManager? = null
        /**
         * Log tag that all four push listener classes also use.
         */
        val TAG: String = PushRequestManager::class.java.simpleName

        fun getInstance(): PushRequestManager {
            if (sharedInstance == null) sharedInstance = PushRequestManager()
            return sharedInstance!!
        }
    }

    /**
     * Posts the device and user identity with an access timestamp to the inbox endpoint and
     * returns at once; the parsed response or an OpalError reaches inboxCallback later.
     */
    fun getInboxFromOpal(inboxCallback: InboxManager.InboxCallback, application: Application) {
        Logger.internal().d(TAG, "getInboxFromOpal")

        val jsonObject = JSONObject()

        try {
            val device = application.device

            // A missing device or device timestamp gives 0, and the comparison below keeps that 0
            // unless the user's lastInboxAccess is negative.
            val deviceTimestamp = device?.getLastInboxAccess() ?: 0L
            val user = TBOpalManager.getInstance().activeUser

            // the older of the device and user access times is sent
            var timeStamp = deviceTimestamp
            if (user != null) {
                val lastAccess = user.lastInboxAccess
                Logger.internal().d("TBOpalPushJsonObjectRequestBodyFactory", "USER timestamp: $lastAccess")

                // Example: device 1700 and user 1200 send 1200; device 1200 and user 1700 keep
                // 1200.
                if (deviceTimestamp > lastAccess) timeStamp = lastAccess
            }

            jsonObject.put("entity_id",device?.getEntityID())
            jsonObject.put("created_at", device?.getCreatedAt())
            jsonObject.put("entity_os", Statics.ANDROID_OS)
            // user_id is JSON null when there is no active user.
            jsonObject.put("user_id", if (user != null) UtilitiesHelper.getStringOrJSONObjectNULL(user.userID) else JSONObject.NULL)
            jsonObject.put("timestamp", timeStamp)

        } catch (e: Exception) {
            // Any failure while filling the body is only printed, so the request still goes out
            // with whatever fields were put before it.
            e.printStackTrace()
        }

        Logger.internal().e("TBOpalPushJsonObjectRequestBodyFactory", "Object: "+jsonObject)

        val request = TBOpalJsonObjectRequest(
            Request.Method.POST,
            EndPoints.GET_INBOX_URL,
            jsonObject,
            Response.Listener(fun(response: JSONObject?) {
                // The cast makes response non-null for the rest of the block; a null response
                // would throw here before onSuccess is reached.
                response as JSONObject
                Logger.internal().e(TAG, response.toString())
                inboxCallback.onSuccess(response)
            }),
            Response.ErrorListener(fun(error: VolleyError?) {
                Logger.internal().logVolleyError(TAG, error)
                val opalError = OpalError()

                // statusCode is set only when the server sent a response; a timeout or lost
                // connection leaves the value that OpalError() starts with.
                if (error?.networkResponse != null) opalError.statusCode = error.networkResponse.statusCode

                inboxCallback.onError(opalError)
            })
        )

        RequestManager.getInstance().addToSingleRequestQueue(request)
    }

    /**
     * Reports items as read in one POST and sets each item's server status from the per-item
     * results in the response.
     */
    fun readInboxItems(inboxItems: List<InboxItem>?) {
        Logger.internal().d(TAG, "readInboxItems")

        // A null or empty list returns without sending a request or changing any status.
        if (inboxItems == null || inboxItems.count() == 0) return

        // The items stay pending until the handlers below set them to OK or false.
        for (inboxItem in inboxItems) inboxItem.setStatusPending()

        val application = TBOpalManager.getInstance().currentApplication

        val jsonObject = JSONObject()
        try {
            val jsonArray = JSONArray()
            for (inboxItem in inboxItems) {
                val item = JSONObject()
                item.put("campaign_id", inboxItem.campaignId)
                item.put("category", inboxItem.category)
                // entity_id comes from the current application for every item, while user_id comes
                // from each item's own user.
                item.put("entity_id", application.deviceEntityId)
                item.put("entity_os", Statics.ANDROID_OS)
                val user = inboxItem.user
                item.put("user_id", if (user != null) UtilitiesHelper.getStringOrJSONObjectNULL(user.userID) else JSONObject.NULL)
                item.put("timestamp", inboxItem.readAt)

                jsonArray.put(item)
            }
            jsonObject.put("read", jsonArray)
        } catch (e: JSONException) {
            // A JSON failure is only printed: the items stay pending and the partial body is still
            // sent.
            e.printStackTrace()
        }

        Logger.internal().e("TBOpalPushJsonObjectRequestBodyFactory", "Object: "+jsonObject)

        val request = TBOpalJsonObjectRequest(
            Request.Method.POST,
            EndPoints.READ_INBOX_ITEM_URL,
            jsonObject,
            Response.Listener(fun(response: JSONObject?) {
                response as JSONObject
                Logger.internal().e(TAG, response.toString())
                try {
                    // Expects a "read" array of objects with id and status; an item matches an
                    // entry when its campaignId equals that entry's id.
                    var jsonArray = response.getJSONArray("read")
                    for (inboxItem in inboxItems) {
                        if (jsonArray != null) {
                            Logger.internal().e(TAG, jsonArray.toString())
                            // Each item scans the array from the start, and the first entry with
                            // its id decides its status. Example: items A and B with response [B
                            // true, A false]: A matches at index 1 and is set false, leaving [B];
                            // B matches at index 0 and becomes OK if pending. An item with no
                            // matching entry stays pending.
                            loop@for (i in 0 until jsonArray.length()) {
                                val responseItem = jsonArray.getJSONObject(i)
                                val id = responseItem.getString("id")
                                if (inboxItem.campaignId == id) {
                                    if (responseItem.getBoolean("status")) {
                                        // A true status moves only a pending item to OK, while
                                        // false marks the item false whatever its status.
                                        if (inboxItem.serverStatus?.isPending == true) inboxItem.setStatusOK()
                                    } else {
                                        inboxItem.setStatusFalse()
                                    }
                                    // jsonArray is reassigned, so later items search the array
                                    // that JSONHelper.remove returns.
                                    jsonArray = JSONHelper.remove(i, jsonArray)
                                    break@loop
                                }
                            }
                        }
                    }
                } catch (e: JSONException) {
                    // Any JSON error, such as a missing read key, id or status, calls
                    // setStatusFalse on every item, including items already settled earlier in the
                    // loop.
                    e.printStackTrace()
                    for (inboxItem in inboxItems) {
                        inboxItem.setStatusFalse()
                    }
                }
            }),
            Response.ErrorListener {
                // A network error marks every item false.
                for (inboxItem in inboxItems) inboxItem.setStatusFalse()
                Logger.internal().logVolleyError(TAG, it)
            }
        )

        RequestManager.getInstance().addToSingleRequestQueue(request)
    }

    /**
     * Reports items as deleted in one POST, then deletes, settles or fails each item from the
     * response.
     */
    fun deleteInboxItems(inboxItems: List<InboxItem>?) {
        Logger.internal().d(TAG, "deleteInboxItems")

        // A null or empty list returns without sending a request or changing any status.
        if (inboxItems == null || inboxItems.isEmpty()) return

        for (item in inboxItems) item.setStatusPending()

        val application = TBOpalManager.getInstance().currentApplication

        val jsonObject = JSONObject()

        try {
            val jsonArray = JSONArray()
            for (inboxItem in inboxItems) {
                val item = JSONObject()
                item.put("campaign_id", inboxItem.campaignId)
                item.put("category", inboxItem.category)
                item.put("entity_id", application.deviceEntityId)
                item.put("entity_os", Statics.ANDROID_OS)
                val user = inboxItem.user
                item.put("user_id", if (user != null) UtilitiesHelper.getStringOrJSONObjectNULL(user.userID) else JSONObject.NULL)
                // timestamp is the item's deletedAt, unlike readAt in the read request.
                item.put("timestamp", inboxItem.deletedAt)

                jsonArray.put(item)
            }

            jsonObject.put("deleted", jsonArray)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        Logger.internal().e("TBOpalPushJsonObjectRequestBodyFactory", "Object: "+jsonObject)

        val request = TBOpalJsonObjectRequest(
            Request.Method.POST,
            EndPoints.DELETE_INBOX_ITEM_URL,
            jsonObject,
            Response.Listener(fun(response: JSONObject?) {
                response as JSONObject
                Logger.internal().e(TAG, response.toString())
                try {
                    var jsonArray = response.getJSONArray("deleted")
                    for (inboxItem in inboxItems) {
                        if (jsonArray != null) {
                            Logger.internal().e(TAG, jsonArray.toString())
                            // Unlike the read handler, matching here is by position: each item
                            // checks only the first remaining entry, and that entry is removed
                            // whether the ids match or not. Example: items A and B with response
                            // [B, A]: A sees B, no match, and B is removed; B then sees A, no
                            // match, and A is removed; both items stay pending.
                            if (jsonArray.length() > 0) {
                                val responseItem = jsonArray.getJSONObject(0)
                                val id = responseItem.getString("id")
                                if (inboxItem.campaignId == id) {
                                    if (responseItem.getBoolean("status")) {
                                        // On success an item whose category is not 1 is deleted,
                                        // while a category 1 item is kept and becomes OK if it was
                                        // pending.
                                        if (inboxItem.category != 1) {
                                            inboxItem.delete()
                                        } else {
                                            if (inboxItem.serverStatus?.isPending == true) {
                                                inboxItem.setStatusOK()
                                            }
                                        }
                                    } else {
                                        inboxItem.setStatusFalse()
                                    }
                                }
                                jsonArray = JSONHelper.remove(0, jsonArray)
                            }
                        }
                    }
                } catch (e: JSONException) {
                    // Any JSON error, such as a missing deleted key, id or status, marks every
                    // item false.
                    for (inboxItem in inboxItems) inboxItem.setStatusFalse()
                    e.printStackTrace()
                }
            }),
            Response.ErrorListener(fun(error: VolleyError?) {
                Logger.internal().logVolleyError(TAG, error)
                // A network error marks every item false.
                for (inboxItem in inboxItems) inboxItem.setStatusFalse()
            })
        )

        // Unlike the fetch and read requests, delete goes on the multiple request queue.
        RequestManager.getInstance().addToMultipleRequestQueue(request)
    }
}
