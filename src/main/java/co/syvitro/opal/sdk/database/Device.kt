/*
 * Keeps one device record as a row of the Device table, filling it from DeviceHelper readings and
 * later comparing those readings to decide when the stored copy is stale. createDevice builds a
 * new row, assigns an entity ID once, copies every reading, attaches a server status and saves.
 * needsUpdate later checks the stored readings and the server status, and rewrites the readings
 * when either calls for it. The companion keeps the last created or loaded Device in instance,
 * which getDeviceWithId reuses and oldDevices compares against. Reading an entity ID can also push
 * a user ID into UserManager's cache.
 */
package co.syvitro.opal.sdk.database

import androidx.annotation.Keep
import co.syvitro.opal.sdk.user.UserManager
import co.syvitro.opal.sdk.util.helper.DeviceHelper
import co.syvitro.opal.sdk.util.helper.Logger
import co.syvitro.opal.sdk.util.helper.UtilitiesHelper

/**
 * Every field lives in contentValues under the key named in its accessor. Apart from
 * setAdvertisingID, setters only change contentValues and do not call save.
 */
class Device : TBOpalDatabaseObject("Device") {

    /**
     * Returns true at the first stored field that differs from the live DeviceHelper reading,
     * checking fifteen fields with type-specific compare helpers. Screen density, height and
     * width, advertising ID, Android ID and IMEI are not compared, so a change in only those
     * leaves this false.
     */
    private fun hasChanged(): Boolean {
        if (!UtilitiesHelper.compareStringParameters(DeviceHelper.getDeviceType(), this.getDeviceType())) {
            return true
        }
        if (!UtilitiesHelper.compareStringParameters(DeviceHelper.getDeviceManufacturer(), this.getDeviceManufacturer())) {
            return true
        }
        if (!UtilitiesHelper.compareStringParameters(DeviceHelper.getDeviceModel(), this.getDeviceModel())) {
            return true
        }
        if (!UtilitiesHelper.compareStringParameters(DeviceHelper.getNetworkOperator(), this.getNetworkOperator())) {
            return true
        }
        // The live country is compared with the stored countryCode, the key that updateDeviceInfo
        // fills from getCountry.
        if (!UtilitiesHelper.compareStringParameters(DeviceHelper.getCountry(), this.getCountryCode())) {
            return true
        }
        if (!UtilitiesHelper.compareStringParameters(DeviceHelper.getOperatingSystemVersion(), this.getOsVersion())) {
            return true
        }
        if (!UtilitiesHelper.compareStringParameters(DeviceHelper.getLanguage(), this.getLanguage())) {
            return true
        }
        if (!UtilitiesHelper.compareStringParameters(DeviceHelper.getRegion(), this.getRegion())) {
            return true
        }
        // getUtcOffset, getOperatingSystemAPILevel and getAppBuild unbox non-null values, so these
        // checks expect updateDeviceInfo to have filled this row first.
        if (!UtilitiesHelper.compareLongParameters(DeviceHelper.getUtcOffset(), this.getUtcOffset())) {
            return true
        }
        if (!UtilitiesHelper.compareIntParameters(DeviceHelper.getOperatingSystemAPILevel(), this.getOperatingSystemAPILevel())) {
            return true
        }
        // The stored value is an integer 1 or 0, so a missing value compares as false.
        if (!UtilitiesHelper.compareBooleanParameters(DeviceHelper.isRooted(), this.isRooted())) {
            return true
        }
        if (!UtilitiesHelper.compareStringParameters(DeviceHelper.getApplicationPackage(), this.getAppPackage())) {
            return true
        }
        if (!UtilitiesHelper.compareStringParameters(DeviceHelper.getApplicationVersion(), this.getAppVersion())) {
            return true
        }
        if (!UtilitiesHelper.compareLongParameters(DeviceHelper.getApplicationBuild(), this.getAppBuild())) {
            return true
        }
        return !UtilitiesHelper.compareStringParameters(DeviceHelper.sdkVersion, this.getSdkVersion())
    }

    /**
     * Requires a server status to be attached, since the !! throws otherwise. The device counts as
     * updated unless that status reports isFalse.
     */
    private val isUpdated: Boolean
        get() {
            val serverStatus = this.serverStatus!!

            Logger.internal().d(TAG, "Device server status: " + serverStatus.status)

            val isUpdated = !serverStatus.isFalse

            Logger.internal().d(TAG, "Device is updated: $isUpdated")

            return isUpdated
        }

    /**
     * Not a pure query: when it returns true, it has already rewritten and saved all readings.
     * Because of ||, isUpdated and its logging run only when no field has changed.
     */
    fun needsUpdate(): Boolean {
        val needsUpdate = this.hasChanged() || !this.isUpdated
        if (needsUpdate) {
            updateDeviceInfo()
        }
        return needsUpdate
    }

    override val type: Int
        get() = MODEL_TYPE_DEVICE

    fun getAdvertisingID(): String? {
        return contentValues.getAsString("advertisingID")
    }

    /**
     * The only setter that persists on its own: it calls setStatusFalse and then saves the row at
     * once.
     */
    fun setAdvertisingID(advertisingID: String?) {
        contentValues.put("advertisingID", advertisingID)

        setStatusFalse()
        save()
    }

    fun getAndroidID(): String? {
        return contentValues.getAsString("androidID")
    }

    fun setAndroidID(androidID: String?) {
        contentValues.put("androidID", androidID)
    }

    /**
     * contentValues.getAsLong yields null for a missing or unconvertible key, so this getter
     * throws unless appBuild was stored. The other non-null numeric getters behave the same way.
     */
    fun getAppBuild(): Long {
        return contentValues.getAsLong("appBuild")
    }

    fun setAppBuild(appBuild: Long) {
        contentValues.put("appBuild", appBuild)
    }

    fun getAppPackage(): String? {
        return contentValues.getAsString("appPackage")
    }

    fun setAppPackage(appPackage: String?) {
        contentValues.put("appPackage", appPackage)
    }

    fun getAppVersion(): String? {
        return contentValues.getAsString("appVersion")
    }

    fun setAppVersion(appVersion: String?) {
        contentValues.put("appVersion", appVersion)
    }

    fun getCountryCode(): String? {
        return contentValues.getAsString("countryCode")
    }

    fun setCountryCode(countryCode: String?) {
        contentValues.put("countryCode", countryCode)
    }

    /**
     * Returns 0 when the key is absent, instead of unboxing null like the other numeric getters.
     */
    fun getCreatedAt(): Long {
        return if (this.contains("createdAt")) contentValues.getAsLong("createdAt") else 0
    }

    fun setCreatedAt(createdAt: Long) {
        contentValues.put("createdAt", createdAt)
    }

    fun getDeviceManufacturer(): String? {
        return contentValues.getAsString("deviceManufacturer")
    }

    fun setDeviceManufacturer(deviceManufacturer: String?) {
        contentValues.put("deviceManufacturer", deviceManufacturer)
    }

    fun getDeviceModel(): String? {
        return contentValues.getAsString("deviceModel")
    }

    fun setDeviceModel(deviceModel: String?) {
        contentValues.put("deviceModel", deviceModel)
    }

    fun getDeviceType(): String? {
        return contentValues.getAsString("deviceType")
    }

    fun setDeviceType(deviceType: String?) {
        contentValues.put("deviceType", deviceType)
    }

    fun getImei(): String? {
        return contentValues.getAsString("imei")
    }

    fun setImei(imei: String?) {
        contentValues.put("imei", imei)
    }

    fun getLanguage(): String? {
        return contentValues.getAsString("language")
    }

    fun setLanguage(language: String?) {
        contentValues.put("language", language)
    }

    /**
     * setDeviceInfo seeds this key with 0, so devices made by createDevice always have a value
     * here.
     */
    fun getLastInboxAccess(): Long {
        return contentValues.getAsLong("lastInboxAccess")
    }

    fun setLastInboxAccess(lastInboxAccess: Long) {
        contentValues.put("lastInboxAccess", lastInboxAccess)
    }

    fun getNetworkOperator(): String? {
        return contentValues.getAsString("networkOperator")
    }

    fun setNetworkOperator(networkOperator: String?) {
        contentValues.put("networkOperator", networkOperator)
    }

    fun getOperatingSystemAPILevel(): Int {
        return contentValues.getAsInteger("operatingSystemAPILevel")
    }

    fun setOperatingSystemAPILevel(operatingSystemAPILevel: Int) {
        contentValues.put("operatingSystemAPILevel", operatingSystemAPILevel)
    }

    fun getOsVersion(): String? {
        return contentValues.getAsString("osVersion")
    }

    fun setOsVersion(osVersion: String?) {
        contentValues.put("osVersion", osVersion)
    }

    fun getRegion(): String? {
        return contentValues.getAsString("region")
    }

    fun setRegion(region: String?) {
        contentValues.put("region", region)
    }

    fun getScreenDensity(): Float {
        return contentValues.getAsFloat("screenDensity")
    }

    fun setScreenDensity(screenDensity: Float) {
        contentValues.put("screenDensity", screenDensity)
    }

    fun getScreenHeight(): Int {
        return contentValues.getAsInteger("screenHeight")
    }

    fun setScreenHeight(screenHeight: Int) {
        contentValues.put("screenHeight", screenHeight)
    }

    fun getScreenWidth(): Int {
        return contentValues.getAsInteger("screenWidth")
    }

    fun setScreenWidth(screenWidth: Int) {
        contentValues.put("screenWidth", screenWidth)
    }

    fun getSdkVersion(): String? {
        return contentValues.getAsString("sdkVersion")
    }

    fun setSdkVersion(sdkVersion: String?) {
        contentValues.put("sdkVersion", sdkVersion)
    }

    fun getUtcOffset(): Long {
        return contentValues.getAsLong("utcOffset")
    }

    fun setUtcOffset(utcOffset: Long) {
        contentValues.put("utcOffset", utcOffset)
    }

    /**
     * A missing key, or any value other than 1, reads as false.
     */
    fun isRooted(): Boolean {
        val isRooted = contentValues.getAsInteger("isRooted")
        return isRooted != null && isRooted == 1
    }

    fun setRooted(rooted: Boolean) {
        contentValues.put("isRooted", if (rooted) 1 else 0)
    }

    /**
     * Compares only the first character of the stored SDK version with "3": "3.2.4" gives false
     * and "2.9.0" gives true. A null sdkVersion throws at !!, and an empty one throws in
     * substring.
     */
    fun sdkVersionChanged(): Boolean {
        return "3" != this.getSdkVersion()!!.substring(0, 1)
    }

    /**
     * Assigns an entity ID only when the row has none. A fresh UUID becomes the cached user ID and
     * is combined with appKey by createEntityId, and the result is also kept in the companion
     * entityId. Existing entity IDs and lastInboxAccess values survive, then every reading is
     * refreshed and saved.
     */
    private fun setDeviceInfo(appKey: String) {
        if (!this.contains("entityID")) {
            val uuid = DeviceHelper.generateUUID()
            UserManager.setCachedUserId(uuid)
            entityId = DeviceHelper.createEntityId(appKey, uuid)

            contentValues.put("entityID", entityId)
        }

        if (!this.contains("lastInboxAccess")) {
            contentValues.put("lastInboxAccess", 0)
        }

        updateDeviceInfo()
    }

    /**
     * Overwrites every DeviceHelper-derived field, including the screen fields that hasChanged
     * ignores, and then saves. Entity ID, advertising ID, Android ID, IMEI and lastInboxAccess are
     * left untouched.
     */
    private fun updateDeviceInfo() {
        contentValues.put("appBuild", DeviceHelper.getApplicationBuild())
        contentValues.put("appPackage", DeviceHelper.getApplicationPackage())
        contentValues.put("appVersion", DeviceHelper.getApplicationVersion())
        contentValues.put("countryCode", DeviceHelper.getCountry())
        contentValues.put("deviceManufacturer", DeviceHelper.getDeviceManufacturer())
        contentValues.put("deviceModel", DeviceHelper.getDeviceModel())
        contentValues.put("deviceType", DeviceHelper.getDeviceType())
        // The boolean is stored as 1 or 0 so that isRooted can read it back with getAsInteger.
        contentValues.put("isRooted", if (DeviceHelper.isRooted()) 1 else 0)
        contentValues.put("language", DeviceHelper.getLanguage())
        contentValues.put("networkOperator", DeviceHelper.getNetworkOperator())
        contentValues.put("operatingSystemAPILevel", DeviceHelper.getOperatingSystemAPILevel())
        contentValues.put("osVersion", DeviceHelper.getOperatingSystemVersion())
        contentValues.put("region", DeviceHelper.getRegion())
        contentValues.put("screenDensity", DeviceHelper.screenDensity)
        contentValues.put("screenHeight", DeviceHelper.screenHeight)
        contentValues.put("screenWidth", DeviceHelper.screenWidth)
        contentValues.put("sdkVersion", DeviceHelper.sdkVersion)
        contentValues.put("utcOffset", DeviceHelper.getUtcOffset())

        save()
    }

    /**
     * Has a side effect: when core options carry an application key and the stored ID starts with
     * it, the UUID suffix is pushed into UserManager's cached user ID. IDs with another prefix, or
     * no configured key, are returned without touching the cache.
     */
    fun getEntityID(): String? {
        val entityID = contentValues.getAsString("entityID")

        val opalManager = TBOpalManager.getInstance()
        if (opalManager.coreOptions != null && opalManager.coreOptions!!.applicationKey != null && entityID.startsWith(opalManager.coreOptions!!.applicationKey!!)) {
            UserManager.setCachedUserId(UserManager.getUuidSuffix(entityID))
        }

        return entityID
    }

    fun setEntityID(entityID: String?) {
        contentValues.put("entityID", entityID)
    }

    @Keep
    companion object {

        private val TAG = Device::class.java.simpleName

        /**
         * Within this class it is written only by setDeviceInfo, when a new entity ID is
         * generated. Loading a device through getDeviceWithId does not update it.
         */
        var entityId: String? = null

        /**
         * Holds the last Device created or loaded. Each createDevice call and each getDeviceWithId
         * cache miss replaces it.
         */
        private var instance: Device? = null

        /**
         * updateDeviceInfo saves the row before setServerStatus runs, and the final save stores it
         * again with the status attached.
         */
        internal fun createDevice(appKey: String): Device {
            instance = Device()
            instance!!.setDeviceInfo(appKey)
            instance!!.setServerStatus()
            instance!!.save()

            return instance!!
        }

        /**
         * A null or empty entityID returns null without querying. This lookup neither reads nor
         * replaces the cached instance.
         */
        fun getDeviceWithEntityId(entityID: String?): Device? {
            var device: Device? = null
            if (!UtilitiesHelper.isEmpty(entityID)) {
                device = TBOpalBaseDatabaseObject.selectSingle(Device::class.java, "Device", "entityID = ?", arrayOf(entityID!!), null) as Device
            }

            return device
        }

        /**
         * Returns the cached instance when its id equals the argument; otherwise it loads the row
         * by primary key and replaces instance. On a miss, a null id throws at !! before any query
         * runs.
         */
        fun getDeviceWithId(id: Long?): Device {
            if (instance != null && instance!!.id == id) {
                return instance!!
            }

            instance = TBOpalBaseDatabaseObject.selectSingle(Device::class.java, "Device", "Id = ?", arrayOf(id!!.toString()), null) as Device

            // Reading the entity ID refreshes the cached user ID.
            instance!!.getEntityID()

            return instance!!
        }

        /**
         * Requires instance to be set and to have an entity ID, and returns every other Device
         * row. Reading the current ID here also refreshes the cached user ID.
         */
        val oldDevices: List<Device>
            get() = TBOpalBaseDatabaseObject.select(Device::class.java, "Device", "entityID != ?", arrayOf<String>(instance!!.getEntityID()!!)) as List<Device>
    }
}
