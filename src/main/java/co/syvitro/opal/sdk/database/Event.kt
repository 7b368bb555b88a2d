/*
 * Records an analytics event as a row of the Event table, building its payload at construction
 * from the current application, its device and the installed kits. The secondary constructor fills
 * action, user, device links and session data, and builds a JSON extra with app, OS, push,
 * location, campaign and SDK-version fields. It then stamps the time and a random event ID and
 * saves. The companion holds a numeric SDK version computed once at class load. getPendingEvents
 * later reads back this device's events whose server status is -1.
 */
package co.syvitro.opal.sdk.database

import androidx.annotation.Keep
import co.syvitro.opal.sdk.kit.TBOpalKit
import co.syvitro.opal.sdk.kit.iface.AnalyticsInterface
import co.syvitro.opal.sdk.kit.iface.PlacesInterface
import co.syvitro.opal.sdk.util.helper.DeviceHelper
import co.syvitro.opal.sdk.util.helper.UtilitiesHelper
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID
import java.util.regex.Pattern

class Event() : TBOpalDatabaseObject("Event") {

    override val type: Int
        get() = MODEL_TYPE_EVENT

    /**
     * Goes through Device.getDeviceWithId, so repeated calls for the same id reuse its cached
     * instance, while a different id replaces that shared instance. A missing device key throws
     * there at id!!.
     */
    fun getDevice(): Device {
        return Device.getDeviceWithId(contentValues.getAsLong("device"))
    }

    /**
     * Prefers the entity ID stored on the event. Only when that key is absent does it load the
     * device, which also refreshes the cached user ID.
     */
    fun getDeviceEntityId(): String? {
        return if (this.contains("entityID")) contentValues.getAsString("entityID") else this.getDevice().getEntityID()
    }

    fun setDeviceEntityId(entityId: String?) {
        contentValues.put("entityID", entityId)
    }

    fun getAction(): String? {
        return contentValues.getAsString("action")
    }

    fun setAction(action: String?) {
        contentValues.put("action", action)
    }

    fun getCampaignID(): String? {
        return contentValues.getAsString("campaignID")
    }

    fun setCampaignID(campaignID: String?) {
        contentValues.put("campaignID", campaignID)
    }

    fun getCategory(): String? {
        return contentValues.getAsString("category")
    }

    fun setCategory(category: String?) {
        contentValues.put("category", category)
    }

    fun getDuration(): Long {
        return contentValues.getAsLong("duration")
    }

    fun setDuration(duration: Long) {
        contentValues.put("duration", duration)
    }

    fun getEventId(): String? {
        return contentValues.getAsString("event_id")
    }

    fun setEventId(eventID: String?) {
        contentValues.put("event_id", eventID)
    }

    fun getEventType(): String? {
        return contentValues.getAsString("type")
    }

    fun setEventType(type: String?) {
        contentValues.put("type", type)
    }

    fun getExtra(): String? {
        return contentValues.getAsString("extra")
    }

    fun setExtra(extra: String?) {
        contentValues.put("extra", extra)
    }

    fun getSessionId(): String? {
        return contentValues.getAsString("sessionId")
    }

    fun setSessionId(sessionId: String?) {
        contentValues.put("sessionId", sessionId)
    }

    fun getSessionSequenceNumber(): Int {
        return contentValues.getAsInteger("sequence")
    }

    fun setSessionSequenceNumber(sequence: Int) {
        contentValues.put("sequence", sequence)
    }

    fun getTimestamp(): Long {
        return contentValues.getAsLong("timestamp")
    }

    fun setTimestamp(timestamp: Long) {
        contentValues.put("timestamp", timestamp)
    }

    fun getUser(): String? {
        return (if (contentValues.containsKey("user")) contentValues.getAsString("user") else null)
    }

    /**
     * A null or empty user is ignored, which keeps any earlier value. On a new event the key then
     * stays absent, and getUser reports null.
     */
    fun setUser(user: String?) {
        if (UtilitiesHelper.isNotEmpty(user)) {
            contentValues.put("user", user)
        }
    }

    fun getUtcoffset(): Long {
        return contentValues.getAsLong("utcoffset")
    }

    fun setUtcoffset(utcoffset: Long) {
        contentValues.put("utcoffset", utcoffset)
    }

    fun setDevice(deviceId: Long?) {
        contentValues.put("device", deviceId)
    }

    fun setDevice(device: Device) {
        contentValues.put("device", device.id)
    }

    /**
     * The row is saved with only its server status before any field is set, then saved again at
     * the end with the full payload.
     */
    constructor(action: String, extra: JSONObject?, category: String?, type: String?, campaignID: String?) : this() {
        setServerStatus()
        save()

        val tbOpalManager = TBOpalManager.getInstance()
        val currentApplication = tbOpalManager.currentApplication

        this.setAction(action)
        this.setUser(currentApplication.activeUserUserId)

        this.setDevice(currentApplication.deviceId)
        this.setDeviceEntityId(currentApplication.deviceEntityId)
        this.setCampaignID(campaignID)
        this.setDuration(0L)
        // A caller-supplied extra is changed in place, because jsonExtra is that same object.
        val jsonExtra = extra ?: JSONObject()
        // The first getDevice call may load the device from the database; the second finds the
        // same id in Device's cached instance.
        jsonExtra.put("app_version", this.getDevice().getAppVersion())
        jsonExtra.put("os_version", this.getDevice().getOsVersion())

        val pushGateway = currentApplication.pushGateway
        // push_status and location_status are 1 only when the gateway or kit exists and reports
        // itself active, and 0 otherwise.
        jsonExtra.put("push_status", if (pushGateway != null && pushGateway.shouldReceivePushMessages()) 1 else 0)

        val placesKit = TBOpalKit.getKitByName("OPAL_PLACES") as PlacesInterface?
        jsonExtra.put("location_status", if (placesKit != null && placesKit.isEnabled) 1 else 0)

        // This local lookup shadows the companion analyticsKit, so each event uses the kit
        // registered at construction time rather than at class load.
        val analyticsKit = TBOpalKit.getKitByName("OPAL_ANALYTICS") as AnalyticsInterface?
        if (analyticsKit != null && analyticsKit.isAvailable) {
            // Actions in NO_SESSION_EVENTS skip generateSession, but they still take the kit's
            // current session ID and sequence below.
            if (!NO_SESSION_EVENTS.contains(action)) {
                analyticsKit.generateSession()
            }
            try {
                jsonExtra.put("campaign_ids", JSONArray(analyticsKit.campaignIds))
            } catch (e: Exception) {
                e.printStackTrace()
            }

            this.setSessionId(if (analyticsKit.sessionID != null) analyticsKit.sessionID else AnalyticsInterface.DEFAULT_SESSION_ID)
            this.setSessionSequenceNumber(analyticsKit.sequence)
        } else {
            // When no kit is available, the event falls back to DEFAULT_SESSION_ID and sequence 0.
            this.setSessionId(AnalyticsInterface.DEFAULT_SESSION_ID)
            this.setSessionSequenceNumber(0)
        }

        try {
            // sv holds the numeric value from getSDKVersion, not the version string.
            jsonExtra.put("sv", sdkVersion)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        this.setExtra(jsonExtra.toString())
        this.setTimestamp(System.currentTimeMillis())
        this.setUtcoffset(DeviceHelper.getUtcOffset())

        this.setCategory(category)
        this.setEventType(type)
        // A random UUID gives each event its own event_id, even when action and timestamp repeat.
        this.setEventId(UUID.randomUUID().toString())

        this.save()
    }

    @Keep
    companion object {
        private val TAG = Event::class.java.simpleName

        /**
         * Looked up once in init; the constructor does its own lookup instead of reading this
         * field.
         */
        internal var analyticsKit: AnalyticsInterface? = null

        /**
         * Captures major, minor and patch, then an optional letter tag and optional trailing
         * digits. The tag itself is never read as a number.
         */
        private val sdkVersionPattern = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)-?([a-zA-Z_]+)?(\\d+)?")
        /**
         * Filled once in init, and 0.0 when parsing fails.
         */
        private var sdkVersion: Double = 0.toDouble()

        private val NO_SESSION_EVENTS = HashSet<String>()

        init {
            NO_SESSION_EVENTS.add("+PUSH_CAMPAIGN_RECEIVED")
            NO_SESSION_EVENTS.add("+LOGIN")

            sdkVersion = getSDKVersion()

            analyticsKit = TBOpalKit.getKitByName("OPAL_ANALYTICS") as AnalyticsInterface?
        }

        /**
         * Encodes the built-in version as major*100000000 + minor*1000000 + patch*10000 + build.
         * For "3.2.4-beta05" the groups are 3, 2, 4, beta and 05, so build is 5 and the result is
         * 302040005.0. A plain "3.2.4" would give 302041000.0 through the 1000 added below. A
         * -develop suffix negates the value, and any exception returns 0.0.
         */
        private fun getSDKVersion(): Double {
            var version: Long = 0
            var isDev = false

            try {
                if (!UtilitiesHelper.isEmpty("3.2.4-beta05")) {
                    isDev = "3.2.4-beta05".contains("-develop")

                    var major: Long = 0
                    var minor: Long = 0
                    var patch: Long = 0
                    var build: Long = 0
                    var buildSnapshot = 1

                    val matcher = sdkVersionPattern.matcher("3.2.4-beta05")
                    // When there are several matches, the last one wins, because each pass
                    // overwrites major, minor, patch and build.
                    while (matcher.find()) {
                        val modifiedVersions = ArrayList<String>()
                        for (j in 1..matcher.groupCount()) {
                            val matchItem = matcher.group(j)
                            if (matchItem != null) {
                                modifiedVersions.add(j - 1, matchItem)
                            }
                        }

                        major = Integer.parseInt(modifiedVersions[0]).toLong()
                        minor = Integer.parseInt(modifiedVersions[1]).toLong()
                        patch = Integer.parseInt(modifiedVersions[2]).toLong()

                        // When both the tag and its digits match, index 3 holds the tag and index
                        // 4 the build number.
                        if (modifiedVersions.size > 3) {
                            build = Integer.parseInt(modifiedVersions[4]).toLong()
                            buildSnapshot = 0
                        }
                    }

                    // buildSnapshot stays 1 only when no tag was captured, and in that case 1000
                    // is added in place of a build number.
                    if (buildSnapshot != 0) version += 1000
                    version += major * 100000000 + minor * 1000000 + patch * 10000 + build
                }
            } catch (exception: Exception) {
                return 0.0
            }

            return (if (isDev) version * -1 else version).toDouble()
        }

        fun emptyTable() {
            TBOpalBaseDatabaseObject.emptyTable("Event")
        }

        /**
         * Returns null, not an empty list, when the application has no device ID. Otherwise it
         * keeps this device's events whose joined ServerStatus row has status -1. Because the
         * filter is on a ServerStatus column, events with no matching status row drop out despite
         * the LEFT JOIN.
         */
        fun getPendingEvents(): List<Event>? {
            val opalManager = TBOpalManager.getInstance()
            val app = opalManager.currentApplication

            var list: List<Event>? = null

            if (app.deviceId != null) {
                val query = "SELECT Event .* FROM Event LEFT JOIN ServerStatus ON Event.serverStatus = ServerStatus.Id WHERE device = " + app.deviceId!!.toString() + " AND ServerStatus.status = -1;"
                list = TBOpalBaseDatabaseObject.rawQuery(Event::class.java, query) as ArrayList<Event>?
            }

            return list
        }
    }

}
