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

/**
 * Builds the request bodies. Each builder catches JSONException and still returns the object,
 * holding whatever fields were put before the failure.
 */
object TBOpalJsonObjectRequestBodyFactory {

    private val TAG = "TBOpalJsonObjectRequestBodyFactory"

    fun toDeviceJson(device: Device): JSONObject {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("entity_id", device.entityID)
            // The time this body is built, in seconds, not when the device record was made.
            jsonObject.put("timestamp", UtilitiesHelper.currentTimeSeconds())
            jsonObject.put("imei", UtilitiesHelper.getStringOrJSONObjectNULL(device.imei))
            jsonObject.put("device_type", UtilitiesHelper.getStringOrJSONObjectNULL(device.deviceType))
            jsonObject.put("device_manufacturer", UtilitiesHelper.getStringOrJSONObjectNULL(device.deviceManufacturer))
            jsonObject.put("device_model", UtilitiesHelper.getStringOrJSONObjectNULL(device.deviceModel))
            jsonObject.put("screen_width", device.screenWidth)
            jsonObject.put("screen_height", device.screenHeight)
            // Density is rounded to two decimals before sending, e.g. 1.3312 becomes 1.33.
            jsonObject.put("screen_density", UtilitiesHelper.round(device.screenDensity.toDouble(), 2))
            jsonObject.put("network_operator", UtilitiesHelper.getStringOrJSONObjectNULL(device.networkOperator))
            jsonObject.put("country_code", UtilitiesHelper.getStringOrJSONObjectNULL(device.countryCode))
            jsonObject.put("android_id", UtilitiesHelper.getStringOrJSONObjectNULL(device.androidID))
            jsonObject.put("advertising_id", UtilitiesHelper.getStringOrJSONObjectNULL(device.advertisingID))
            // org.json's put removes the key when given null, so fields passed in directly like
            // this one are left out of the body when null.
            jsonObject.put("os_version", device.osVersion)
            jsonObject.put("language", UtilitiesHelper.getStringOrJSONObjectNULL(device.language))
            jsonObject.put("region", UtilitiesHelper.getStringOrJSONObjectNULL(device.region))
            jsonObject.put("utcoffset", device.utcOffset)
            jsonObject.put("os_api_level", device.operatingSystemAPILevel)
            jsonObject.put("is_rooted", device.isRooted)
            jsonObject.put("app_package", device.appPackage)
            jsonObject.put("app_version", device.appVersion)
            jsonObject.put("app_build", device.appBuild)
            jsonObject.put("sdk_version", device.sdkVersion)
            // Always sent, as an empty array when Device.getOldDevices() returns no devices.
            val jsonArray = JSONArray()
            for (oldDevice in Device.getOldDevices()) {
                jsonArray.put(oldDevice.entityID)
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
            // entity_id comes from the current application's device, not from the user.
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
            jsonObject.put("tags", JSONArray(preferences.tags))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Logger.internal().e(TAG, "Object: $jsonObject")

        return jsonObject
    }

    /**
     * A null list gives {"events": []} rather than an error.
     */
    fun toEventsJson(eventList: List<Event>?): JSONObject {
        val jsonObject = JSONObject()
        try {

            val jsonArray = JSONArray()

            if (eventList != null) {

                for (event in eventList) {

                    val eventJsonData = JSONObject()

                    eventJsonData.put("action", event.action)
                    eventJsonData.put("user_id", UtilitiesHelper.getStringOrJSONObjectNULL(event.user))
                    eventJsonData.put("entity_id", event.deviceEntityId)
                    eventJsonData.put("campaign_id", event.campaignID)
                    eventJsonData.put("entity_os", Statics.ANDROID_OS)
                    // Stored in milliseconds, sent as fractional seconds: 1500 becomes 1.5.
                    eventJsonData.put("timestamp", event.timestamp / 1000.0)
                    eventJsonData.put("utcoffset", event.utcoffset)
                    // A missing extra is sent as an empty object, so the key is always present.
                    eventJsonData.put("extra", if (event.extra != null) JSONObject(event.extra) else JSONObject())
                    eventJsonData.put("category", event.category)
                    eventJsonData.put("type", event.eventType)
                    eventJsonData.put("session_id", event.sessionId)
                    eventJsonData.put("sequence", event.sessionSequenceNumber)
                    eventJsonData.put("event_id", event.eventId)

                    jsonArray.put(eventJsonData)
                }
            }

            // Put only after the loop, so a JSONException on any one event leaves the body with no
            // events key at all.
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
            // A null pushId drops the key, leaving only entity_id.
            jsonObject.put("push_id", pushId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Logger.internal().e(TAG, "Object: $jsonObject")

        return jsonObject
    }
}
