/*
 * Builds the JSON request bodies for device, user, preferences, event and push-token uploads from
 * the SDK's database objects. Each method fills a new JSONObject inside a try block. A
 * JSONException is only printed, so the caller gets whatever keys were put before the failure
 * rather than an exception. The user, preferences and push bodies take entity_id from
 * TBOpalManager's current application, while the device body uses the Device's own entity ID.
 * Every built object is logged under TAG just before it is returned.
 */
package co.syvitro.opal.sdk.io

import co.syvitro.opal.sdk.database.Device
import co.syvitro.opal.sdk.database.Event
import co.syvitro.opal.sdk.database.Preferences
import co.syvitro.opal.sdk.database.TBOpalManager
import co.syvitro.opal.sdk.database.User
import co.syvitro.opal.sdk.util.Statics
import co.syvitro.opal.sdk.util.helper.Logger
import co.syvitro.opal.sdk.util.helper.UtilitiesHelper
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object TBOpalJsonObjectRequestBodyFactory {

    private val TAG = "TBOpalJsonObjectRequestBodyFactory"

    fun toDeviceJson(device: Device): JSONObject {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("entity_id", device.getEntityID())
            // The timestamp is the time this body is built, in seconds, not a value stored on the
            // device.
            jsonObject.put("timestamp", UtilitiesHelper.currentTimeSeconds())
            jsonObject.put("imei", UtilitiesHelper.getStringOrJSONObjectNULL(device.getImei()))
            jsonObject.put("device_type", UtilitiesHelper.getStringOrJSONObjectNULL(device.getDeviceType()))
            jsonObject.put("device_manufacturer", UtilitiesHelper.getStringOrJSONObjectNULL(device.getDeviceManufacturer()))
            jsonObject.put("device_model", UtilitiesHelper.getStringOrJSONObjectNULL(device.getDeviceModel()))
            jsonObject.put("screen_width", device.getScreenWidth())
            jsonObject.put("screen_height", device.getScreenHeight())
            jsonObject.put("screen_density", UtilitiesHelper.round(device.getScreenDensity().toDouble(), 2))
            jsonObject.put("network_operator", UtilitiesHelper.getStringOrJSONObjectNULL(device.getNetworkOperator()))
            jsonObject.put("country_code", UtilitiesHelper.getStringOrJSONObjectNULL(device.getCountryCode()))
            jsonObject.put("android_id", UtilitiesHelper.getStringOrJSONObjectNULL(device.getAndroidID()))
            jsonObject.put("advertising_id", UtilitiesHelper.getStringOrJSONObjectNULL(device.getAdvertisingID()))
            jsonObject.put("os_version", device.getOsVersion())
            jsonObject.put("language", UtilitiesHelper.getStringOrJSONObjectNULL(device.getLanguage()))
            jsonObject.put("region", UtilitiesHelper.getStringOrJSONObjectNULL(device.getRegion()))
            jsonObject.put("utcoffset", device.getUtcOffset())
            jsonObject.put("os_api_level", device.getOperatingSystemAPILevel())
            jsonObject.put("is_rooted", device.isRooted())
            jsonObject.put("app_package", device.getAppPackage())
            jsonObject.put("app_version", device.getAppVersion())
            jsonObject.put("app_build", device.getAppBuild())
            jsonObject.put("sdk_version", device.getSdkVersion())
            // Always sent, as an empty array when Device.oldDevices returns no devices.
            val jsonArray = JSONArray()
            for (oldDevice in Device.oldDevices) {
                // Only the entity IDs of the older devices are listed; none of their other fields
                // are sent.
                jsonArray.put(oldDevice.getEntityID())
            }
            jsonObject.put("other_entity_ids", jsonArray)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Logger.internal().e(TAG, "Object: $jsonObject")

        return jsonObject
    }

    fun toUserJson(user: User): JSONObject {
        val jsonObject = JSONObject()
        try {
            // The entity ID comes from the manager's current application, not from the User
            // object.
            jsonObject.put("entity_id", TBOpalManager.getInstance().currentApplication.deviceEntityId)
            jsonObject.put("entity_os", Statics.ANDROID_OS)
            jsonObject.put("user_id", user.userID)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Logger.internal().e(TAG, "Object: $jsonObject")

        return jsonObject
    }

    fun toPreferencesJson(preferences: Preferences): JSONObject {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("entity_id", TBOpalManager.getInstance().currentApplication.deviceEntityId)
            jsonObject.put("tags", JSONArray(preferences.getTags()))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Logger.internal().e(TAG, "Object: $jsonObject")

        return jsonObject
    }

    /**
     * A null eventList still produces a body of the form {"events": []}. Otherwise each event
     * becomes one array element, in list order.
     */
    fun toEventsJson(eventList: List<Event>?): JSONObject {
        val jsonObject = JSONObject()
        try {

            val jsonArray = JSONArray()

            if (eventList != null) {

                for (event in eventList) {

                    val eventJsonData = JSONObject()

                    eventJsonData.put("action", event.getAction())
                    eventJsonData.put("user_id", UtilitiesHelper.getStringOrJSONObjectNULL(event.getUser()))
                    eventJsonData.put("entity_id", event.getDeviceEntityId())
                    eventJsonData.put("campaign_id", event.getCampaignID())
                    eventJsonData.put("entity_os", Statics.ANDROID_OS)
                    // Dividing by 1000.0 gives a fractional Double, for example 1500 becomes 1.5,
                    // unlike the whole seconds sent by toDeviceJson.
                    eventJsonData.put("timestamp", event.getTimestamp() / 1000.0)
                    eventJsonData.put("utcoffset", event.getUtcoffset())
                    // A null extra is sent as an empty object. If building a JSONObject from extra
                    // throws JSONException, control leaves the loop for the catch, so "events" is
                    // never put and the returned object is empty.
                    eventJsonData.put("extra", if (event.getExtra() != null) JSONObject(event.getExtra()) else JSONObject())
                    eventJsonData.put("category", event.getCategory())
                    eventJsonData.put("type", event.getEventType())
                    eventJsonData.put("session_id", event.getSessionId())
                    eventJsonData.put("sequence", event.getSessionSequenceNumber())
                    eventJsonData.put("event_id", event.getEventId())

                    jsonArray.put(eventJsonData)
                }
            }

            jsonObject.put("events", jsonArray)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Logger.internal().e(TAG, "Object: $jsonObject")

        return jsonObject
    }

    fun toPushJson(pushId: String?): JSONObject {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("entity_id", TBOpalManager.getInstance().currentApplication.deviceEntityId)
            // With org.json, putting a null value removes the key, so a null pushId produces a
            // body that holds only entity_id.
            jsonObject.put("push_id", pushId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Logger.internal().e(TAG, "Object: $jsonObject")

        return jsonObject
    }
}
