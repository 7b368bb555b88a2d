package co.syvitro.opal.sdk.database

import androidx.annotation.Keep
import co.syvitro.opal.sdk.util.helper.Logger

/**
 *
 * Class to represent a User
 */
class User : TBOpalDatabaseObject, Tables {

    var applicationID: Long?
        get() = contentValues.getAsLong("applicationID")
        private set(value) {
            contentValues.put("applicationID", value)
        }

    /**
     * Fixed type code 8 for User records.
     */
    override val type: Int
        get() = MODEL_TYPE_USER

    var lastInboxAccess: Long
        get() = contentValues.getAsLong("lastInboxAccess")
        set(lastInboxAccess) {
            contentValues.put("lastInboxAccess", lastInboxAccess)
        }

    /**
     * False when the key is absent, holds null, or holds anything other than 1. The setter stores
     * 1 or 0.
     */
    var isDefault: Boolean
        get() = contentValues.containsKey("isDefault") && contentValues.get("isDefault") != null && contentValues.getAsInteger("isDefault") != null && contentValues.getAsInteger("isDefault").toInt() == 1
        set(isDefault) {
            contentValues.put("isDefault", if (isDefault) 1 else 0)
        }

    var userID: String?
        get() = contentValues.getAsString("userID")
        private set(value) {
            contentValues.put("userID", value)
        }

    constructor() : super("User") {}

    /**
     * Creating a user through this constructor persists it immediately, with lastInboxAccess at 0
     * and the server status set before the save.
     */
    private constructor(userId: String?, isDefault: Boolean, application: Application) : super("User") {
        this.userID = userId
        this.applicationID = application.id
        this.lastInboxAccess = 0
        this.isDefault = isDefault
        this.setServerStatus()
        this.save()
    }

    @Keep
    companion object {
        private val TAG = User::class.java.simpleName

        /**
         * Get the {@link User} object associated with the given parameters
         *
         * @param userId The OPAL User ID (nullable)
         * @param application {@link Application} object
         * @return {@link User} object associated with the given parameters,
         * null otherwise.
         */
        private fun getUser(userId: String?, application: Application): User? {
            // A null userId needs "IS NULL", because in SQL "userID = ?" never matches a NULL
            // column.
            var selection: String?
            var args: Array<String>
            if (userId != null) {
                selection = "userID = ? AND applicationID = ?"
                // application.id must already be set; the !! throws otherwise.
                args = arrayOf(userId, application.id!!.toString())
            } else {
                selection = "userID is NULL AND applicationID = ?"
                args = arrayOf(application.id!!.toString())
            }
            return TBOpalBaseDatabaseObject.selectSingle(User::class.java, "User", selection, args, null) as User?
        }

        /**
         * Get a {@link User} object from the database for the given parameters
         * given. If the database does not contain such object,
         * create a new record in the database
         *
         * @param userId The OPAL User ID (nullable)
         * @param isDefault `true` if the given OPAL's User ID is default,
         * `false` otherwise
         * @return {@link User}
         */
        fun getOrCreateUser(userId: String?, isDefault: Boolean): User {
            Logger.internal().d(User.Companion.TAG, "getOrCreateUser")
            val application = TBOpalManager.getInstance().currentApplication
            var user = User.Companion.getUser(userId, application)
            if (user == null) {
                user = User(userId, isDefault, application)
            }
            // The application is re-saved only when the active user actually changes.
            if (application.activeUserId == null || application.activeUserId != user.id) {
                application.activeUser = user
                application.save()
            }
            return user
        }

        /**
         * Get an instance of {@link User} with the given parameters
         *
         * @param id Local database record unique ID
         * @param application {@link Application} object
         * @return {@link User} object
         */
        fun getUserWithId(id: Long, application: Application): User {
            // Casting to a non-null User means no matching row, or a row from another application,
            // throws instead of returning null.
            return TBOpalBaseDatabaseObject.selectSingle(User::class.java, "User", "Id = ? AND applicationID = ?", arrayOf(id.toString(), application.id!!.toString()), null) as User
        }

        /**
         * Fetch the list of users associated with the given application
         * @param application Application
         * @return ArrayList of [User]
         */
        fun getUsersForApplication(application: Application): List<User> {
            // Rows are filtered by application, so users of other applications are never returned.
            return TBOpalBaseDatabaseObject.select(User::class.java, "User", "applicationID = ?", arrayOf(application.id!!.toString())) as ArrayList<User>
        }
    }
}
