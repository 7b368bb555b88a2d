package co.syvitro.opal.sdk.database

import androidx.annotation.Keep

import co.syvitro.opal.sdk.config.CoreOptions
import co.syvitro.opal.sdk.user.UserManager
import co.syvitro.opal.sdk.util.helper.Logger
import co.syvitro.opal.sdk.util.helper.UtilitiesHelper

import java.util.ArrayList

const val APPLICATION_TABLE_NAME = "Application"

/**
 * An application is an instance of the host application that is being tracked by Opal.
 * When first initialized, an Application entry is created. Active Users, Device, and Push Token entries are related to an Application.
 * An Application runs in a specific mode (Production or Development) and has its own application key and application secret.
 * A mismatch in the parameters used to initialize the SDK will cause a different application entry to be created.
 */
class Application() : TBOpalDatabaseObject(APPLICATION_TABLE_NAME) {

    /** user id of the active user, cached when loaded together with this application */
    private var userId: String? = null

    /** When this entry was last accessed. */
    private var lastAccessed: Long
        get() = contentValues.getAsLong("lastAccessed")
        set(value) {
            contentValues.put("lastAccessed", value)
        }

    /** application key used for this application */
    var applicationKey: String?
        get() = contentValues.getAsString("applicationKey")
        private set(value) {
            contentValues.put("applicationKey", value)
        }

    /** the secret used to authenticate this application with Opal */
    var applicationSecret: String?
        get() = contentValues.getAsString("applicationSecret")
        private set(value) {
            contentValues.put("applicationSecret", value)
        }

    /** whether this Application is in production mode. Otherwise, it’s in development mode. */
    var isInProduction: Boolean
        get() {
            // Only a stored integer 1 means production. A missing key, null or any other number
            // reads as development.
            if (contentValues.containsKey("inProduction")) {
                val asInteger = contentValues.getAsInteger("inProduction")
                if (asInteger != null && asInteger == 1) {
                    return true
                }
            }
            return false
        }
        private set(value) {
            contentValues.put("inProduction", if (value) 1 else 0)
        }

    /** the current active user for this Application. An Opal application may have multiple active user entities. */
    var activeUser: User?
        get() = if (contains("activeUser")) User.getUserWithId(contentValues.getAsLong("activeUser"), this) else null
        set(user) {
            // Keeps the cached user id in step with the stored row id, so activeUserUserId can
            // skip the User lookup.
            userId = user?.userID
            contentValues.put("activeUser", user?.id)
        }

    val activeUserId: Long?
        get() = if (contains("activeUser")) contentValues.getAsLong("activeUser") else null

    val activeUserUserId: String?
        get() {
            // Prefers the id cached from the joined query or the setter, and falls back to loading
            // the User row.
            if (UtilitiesHelper.isNotEmpty(userId)) {
                return userId
            }
            return activeUser?.userID
        }

    /** the current device data for the host tracking device */
    var device: Device?
        get() = Device.getDeviceWithId(contentValues.getAsLong("device"))
        set(device) {
            contentValues.put("device", device?.id)
        }

    val deviceEntityId: String?
        get() {
            // Device.entityId is a shared cache filled by getCurrentApplication. When it is empty,
            // the Device row is loaded instead.
            if (UtilitiesHelper.isNotEmpty(Device.entityId)) {
                return Device.entityId
            }
            return device?.getEntityID()
        }

    val deviceId: Long?
        get() = if (contentValues.containsKey("device")) contentValues.getAsLong("device") else null

    /** which environment the host application runs on */
    var environment: String?
        get() = if (contentValues.containsKey("environment")) contentValues.getAsString("environment") else null
        set(value) {
            contentValues.put("environment", value)
        }

    /** the current push token used for this Application. An Opal application may have multiple push token entities. */
    val messagingToken: MessagingToken?
        get() = if (contains("messagingToken")) MessagingToken.getMessagingTokenWithId(contentValues.getAsLong("messagingToken")) else null

    fun setMessagingToken(messagingToken: MessagingToken) {
        contentValues.put("messagingToken", messagingToken.id)
    }

    /** places configuration for this app, -1 when not set */
    var placesConfig: Long
        get() = if (contains("placesConfig")) contentValues.getAsLong("placesConfig") else -1L
        set(id) {
            contentValues.put("placesConfig", id)
        }

    /** preferences for this app */
    var preferences: Preferences?
        get() = if (contains("preferences")) Preferences.getPreferencesWithId(contentValues.getAsLong("preferences")) else null
        set(preferences) {
            contentValues.put("preferences", preferences?.id)
        }

    /** the current push gateway used for this Application. */
    var pushGateway: PushGateway?
        get() = if (contains("pushGateway")) PushGateway.getPushGatewayWithId(contentValues.getAsLong("pushGateway")) else null
        set(pushGateway) {
            contentValues.put("pushGateway", pushGateway?.id)
        }

    val pushGatewayId: Long?
        get() = if (contains("pushGateway")) contentValues.getAsLong("pushGateway") else null

    /**
     * The Device and MessagingToken entries are obtained first, because only their ids are stored
     * on this application.
     */
    private constructor(options : CoreOptions) : this() {
        Logger.internal().d(TAG, "Creating new Application")
        val newHostDevice = Device.createDevice(options.applicationKey)
        val newPushToken = MessagingToken.getOrCreateMessagingToken()
        applicationKey = options.applicationKey
        applicationSecret = options.applicationSecret
        isInProduction = options.isInProduction
        // Stored in seconds, not milliseconds.
        lastAccessed = UtilitiesHelper.currentTimeSeconds()
        device = newHostDevice
        // Throws if no messaging token could be obtained or created.
        setMessagingToken(newPushToken!!)
        environment = options.applicationEnvironment
    }

    override val type: Int
        get() = MODEL_TYPE_APPLICATION

    @Keep
    companion object {
        private val TAG = Application::class.java.simpleName
        private var instance: Application? = null

        /**
         * The first successful lookup is cached, and later calls return it without querying.
         */
        internal fun getCurrentApplication(): Application? {
            if (instance == null) {
                // Throws if TBOpalManager has no instance. Returns null while no core options are
                // set.
                val coreOptions = TBOpalManager.getInstance().coreOptions ?: return null
                // quotes are doubled so the key and secret stay inside their SQL literals
                val queryGetApplicationFromDB = "SELECT Application.*, User.userID, Device.entityID" +
                        " FROM Application" +
                        " INNER JOIN User ON activeUser = User.Id" +
                        " INNER JOIN Device ON device = Device.Id" +
                        " WHERE applicationKey = '" + coreOptions.applicationKey?.replace("'", "''") + "' AND applicationSecret = '" + coreOptions.applicationSecret?.replace("'", "''") + "'" +
                        " LIMIT 1"
                // The inner joins mean a row is found only when its active user and device rows
                // both exist. Unlike getApplicationFromDB, this query does not match on
                // inProduction.
                val foundApplications = TBOpalBaseDatabaseObject.rawQuery(Application::class.java, queryGetApplicationFromDB) as ArrayList<*>?
                if (foundApplications != null && foundApplications.size > 0) {
                    instance = foundApplications[0] as Application
                    // The joined columns userID and entityID are moved into caches and removed, so
                    // they do not remain among the Application's own column values.
                    if (instance!!.contains("userID")) {
                        instance!!.userId = instance!!.contentValues.getAsString("userID")
                        instance!!.contentValues.remove("userID")
                    }

                    if (instance!!.contains("entityID")) {
                        Device.entityId = instance!!.contentValues.getAsString("entityID")
                        // Also seeds the UserManager cached user id from the suffix of the device
                        // entity id.
                        UserManager.setCachedUserId(UserManager.getUuidSuffix(Device.entityId!!))
                        instance!!.contentValues.remove("entityID")
                    }
                }
            }
            return instance
        }
        internal fun getOrCreateApplication(options: CoreOptions): Application {
            Logger.internal().d(TAG, "getOrCreateApplication")
            // Always replaces the cached instance, even one set by getCurrentApplication.
            instance = this.getApplicationFromDB(options)
            if (instance != null) {
                Logger.internal().d(TAG, "Application found in DB")
                instance!!.lastAccessed = UtilitiesHelper.currentTimeSeconds()
                val newEnvironment = options.applicationEnvironment
                // A stored non-empty environment is kept. Only an empty one takes the value from
                // options.
                if (UtilitiesHelper.isEmpty(instance!!.environment)) {
                    instance!!.environment = newEnvironment
                } else if (instance!!.environment == newEnvironment) {
                    instance!!.environment = newEnvironment
                }
                instance!!.device
            } else {
                instance = Application(options)
            }
            // Saved in both branches, persisting either the refreshed lastAccessed or the newly
            // created row.
            instance!!.save()
            return instance as Application
        }

        private fun getApplicationFromDB(options: CoreOptions): Application? {
            Logger.internal().d(TAG, "getApplicationFromDB")
            // inProduction is passed as the text "1" or "0" to match the stored integer in the
            // query.
            val keys = arrayOf(options.applicationKey, options.applicationSecret, "" + if (options.isInProduction) 1 else 0)
            val foundApplication = TBOpalBaseDatabaseObject.selectSingle(Application::class.java, APPLICATION_TABLE_NAME, "applicationKey = ? AND applicationSecret = ? AND inProduction = ?", keys, null)
            return foundApplication as Application?
        }
    }
}
