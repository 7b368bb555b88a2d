/*
 * Keeps the SDK's local SQLite schema in one lazily built SQLiteOpenHelper bound to Opal.ctx and
 * the file Opal.db. The framework calls onCreate for a new file, which builds all thirteen tables
 * through the private create helpers. It calls onUpgrade when the stored version is below 6, which
 * walks that version forward one step at a time through upgradeToVersion2 to upgradeToVersion6, so
 * the result matches what onCreate builds. If any step throws, every user table is dropped and the
 * current schema is rebuilt empty. runMaintenance is a separate entry point: it calls
 * ServerStatus.performMaintenance, then empties the analytics and push kit tables once the file
 * grows past 10 MB.
 */
package co.syvitro.opal.sdk.database

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import androidx.annotation.Keep
import co.syvitro.opal.sdk.Opal
import co.syvitro.opal.sdk.kit.TBOpalKit
import co.syvitro.opal.sdk.kit.iface.AnalyticsInterface
import co.syvitro.opal.sdk.kit.iface.BaseKitInterface
import co.syvitro.opal.sdk.kit.iface.PushInterface
import co.syvitro.opal.sdk.util.helper.Logger

/**
 * The private constructor means all access goes through getInstance, so one helper, and one
 * connection pool, serves the whole process.
 */
class DatabaseManager private constructor() : SQLiteOpenHelper(Opal.ctx, DB_NAME, null, DATABASE_VERSION), Tables {
    @Keep
    companion object {
        private val tag:String = DatabaseManager::class.java.simpleName
        /**
         * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, while
         * new installs only run onCreate. Any schema change therefore needs both a new upgrade
         * step and the same change in the matching create function.
         */
        private const val DATABASE_VERSION = 6
        /**
         * This is also passed to getDatabasePath in trimIfOversized, so the size check always
         * measures the file this helper opens.
         */
        private const val DB_NAME = "Opal.db"
        private var instance:DatabaseManager?

        init {
            instance = null
        }

        /**
         * Locks on the class object so that two threads calling this for the first time still
         * build only one helper. The value can be reset to null by the failure path in onUpgrade,
         * after which the next call builds a fresh instance.
         */
        fun getInstance():DatabaseManager? {
            synchronized(DatabaseManager::class.java) {
                if (instance == null) {
                    instance = DatabaseManager()
                }
                return instance
            }
        }
    }

    /**
     * Runs inside the framework's open transaction only when the file has no schema version yet.
     * onUpgrade also calls it directly after wiping the tables.
     */
    override fun onCreate(db:SQLiteDatabase) {
        Logger.internal().e(tag, "onCreate")
        createTables(db)
    }

    /**
     * SQLite does not check REFERENCES targets at CREATE time. That is why Inbox can name User and
     * ServerStatus even though those tables are created later in this list.
     */
    private fun createTables(database:SQLiteDatabase) {
        createApplicationTable(database)
        createDeviceTable(database)
        createSessionTable(database)
        createEventTable(database)
        createInboxTable(database)
        createPreferencesTable(database)
        createPushCampaignTable(database)
        createPushGatewayTable(database)
        createServerStatusTable(database)
        createUserTable(database)
        createPlacesConfigTable(database)
        createPlaceTable(database)
        createMessagingTokenTable(database)
    }

    /**
     * Each block tests the running oldVersion, so the steps chain. For example, a stored version
     * of 3 skips the first two blocks, runs upgradeToVersion4, becomes 4, then runs the steps for
     * 5 and 6. SQLiteOpenHelper commits the new version only if this method returns without
     * throwing.
     */
    override fun onUpgrade(db:SQLiteDatabase, oldVersion:Int, currentVersion:Int) {
        var oldVersion = oldVersion
        Logger.internal().e(tag, "onUpgrade")
        Logger.internal().e(tag, "oldVersion $oldVersion")
        if (oldVersion < 2) {
            try {
                upgradeToVersion2(db)
                oldVersion = 2
                Logger.internal().e(tag, "upgradeVersion = $oldVersion")
            } catch (ex:Exception) {
                ex.printStackTrace()
                dropAllTables(db)
                onCreate(db)
                instance = null
                return
            }

        }
        if (oldVersion < 3) {
            try {
                upgradeToVersion3(db)
                oldVersion = 3
                Logger.internal().e(tag, "upgradeVersion = $oldVersion")
            } catch (ex:Exception) {
                ex.printStackTrace()
                dropAllTables(db)
                onCreate(db)
                instance = null
                return
            }

        }
        if (oldVersion < 4) {
            try {
                upgradeToVersion4(db)
                oldVersion = 4
                Logger.internal().e(tag, "upgradeVersion = $oldVersion")
            } catch (ex:Exception) {
                ex.printStackTrace()
                dropAllTables(db)
                onCreate(db)
                instance = null
                return
            }

        }

        if (oldVersion < 5) {
            try {
                upgradeToVersion5(db)
                oldVersion = 5
                Logger.internal().e(tag, "upgradeVersion = $oldVersion")
            } catch (ex:Exception) {
                ex.printStackTrace()
                dropAllTables(db)
                onCreate(db)
                instance = null
                return
            }

        }
        if (oldVersion < 6) {
            try {
                upgradeToVersion6(db)
                oldVersion = 6
                Logger.internal().e(tag, "upgradeVersion = $oldVersion")
            } catch (ex:Exception) {
                ex.printStackTrace()
                dropAllTables(db)
                onCreate(db)
                instance = null
                return
            }

        }
    }

    /**
     * The environment, placesConfig and messagingToken columns are the ones added by the version
     * 4, 5 and 6 upgrades. Any column added here needs a matching ALTER in a new upgrade step.
     */
    private fun createApplicationTable(database:SQLiteDatabase) {
        database.execSQL("CREATE TABLE Application ("
                                 + "Id INTEGER PRIMARY KEY AUTOINCREMENT, "
                                 + "activeUser INTEGER, "
                                 + "applicationKey TEXT, "
                                 + "applicationSecret TEXT, "
                                 + " device INTEGER, "
                                 + "inProduction INTEGER, "
                                 + "lastAccessed INTEGER, "
                                 + "preferences INTEGER, "
                                 + "pushGateway INTEGER, "
                                 + "placesConfig INTEGER, "
                                 + "messagingToken INTEGER, "
                                 + "environment TEXT "
                                 + ");")
    }

    /**
     * entityID is UNIQUE with the default ABORT conflict rule. A second insert carrying an
     * existing entityID fails unless the caller chooses another conflict algorithm. createdAt is
     * the column that the version 2 upgrade adds.
     */
    private fun createDeviceTable(database:SQLiteDatabase) {
        database.execSQL("CREATE TABLE Device ( "
                                 + "Id INTEGER PRIMARY KEY AUTOINCREMENT, "
                                 + "advertisingID TEXT, "
                                 + "androidID TEXT, "
                                 + "appBuild INTEGER, "
                                 + "appPackage TEXT, "
                                 + "appVersion TEXT, "
                                 + "countryCode TEXT, "
                                 + "deviceManufacturer TEXT, "
                                 + "deviceModel TEXT, "
                                 + "deviceType TEXT, "
                                 + "entityID TEXT UNIQUE, "
                                 + "imei TEXT, "
                                 + "isRooted INTEGER, "
                                 + "language TEXT, "
                                 + "lastInboxAccess INTEGER, "
                                 + "networkOperator TEXT, "
                                 + "operatingSystemAPILevel INTEGER, "
                                 + "osVersion TEXT, "
                                 + "region TEXT, "
                                 + "screenDensity REAL, "
                                 + "screenHeight INTEGER, "
                                 + "screenWidth INTEGER, "
                                 + "sdkVersion TEXT, "
                                 + "serverStatus INTEGER, "
                                 + "createdAt INTEGER, "
                                 + "utcOffset INTEGER "
                                 + ");")
    }

    /**
     * The version 2 upgrade calls this same function, so upgraded and fresh databases get an
     * identical Session table.
     */
    private fun createSessionTable(database:SQLiteDatabase) {
        database.execSQL("CREATE TABLE Session ("
                                 + "Id INTEGER PRIMARY KEY AUTOINCREMENT, "
                                 + "createdAt INTEGER, "
                                 + "pausedAt INTEGER, "
                                 + "serialNumber INTEGER, "
                                 + "sessionId TEXT "
                                 + ");")
    }

    /**
     * SQLite identifiers are case-insensitive, so Session(id) resolves to the Id column. session,
     * sessionId, sequence, event_id, category and type mirror the version 2 ALTERs, and entityID
     * mirrors version 4.
     */
    private fun createEventTable(database:SQLiteDatabase) {
        database.execSQL("CREATE TABLE Event ( "
                                 + "Id INTEGER PRIMARY KEY AUTOINCREMENT, "
                                 + "action TEXT, "
                                 + "campaignID TEXT, "
                                 + "device INTEGER, "
                                 + "entityID TEXT, "
                                 + "duration INTEGER, "
                                 + "extra TEXT, "
                                 + "serverStatus INTEGER, "
                                 + "timestamp INTEGER, "
                                 + "user INTEGER, "
                                 + "utcoffset INTEGER, "
                                 + "session INTEGER REFERENCES Session(id),"
                                 + "sessionId TEXT,"
                                 + "sequence INTEGER, "
                                 + "event_id TEXT, "
                                 + "category TEXT, "
                                 + "type TEXT "
                                 + ");")
    }

    /**
     * UNIQUE(campaignID, user) uses the default ABORT rule, so inserting the same pair twice
     * fails. SQLite treats NULLs as distinct here, so two rows with campaignID "c1" and a NULL
     * user are both accepted.
     */
    private fun createInboxTable(database:SQLiteDatabase) {
        database.execSQL("CREATE TABLE Inbox ( "
                                 + "Id INTEGER PRIMARY KEY AUTOINCREMENT,"
                                 + " campaignID TEXT,"
                                 + " createdAt INTEGER,"
                                 + " deletedAt INTEGER,"
                                 + " device INTEGER REFERENCES Device(id)"
                                 + "ON DELETE NO ACTION ON UPDATE NO ACTION,"
                                 + " expiresAt INTEGER,"
                                 + " extra TEXT,"
                                 + " image TEXT,"
                                 + " readAt INTEGER,"
                                 + " serverStatus INTEGER REFERENCES ServerStatus(id)"
                                 + "ON DELETE NO ACTION ON UPDATE NO ACTION,"
                                 + " tag TEXT,"
                                 + " text TEXT, "
                                 + "title TEXT,"
                                 + " url TEXT, "
                                 + "category INTEGER, "
                                 + "action INTEGER,"
                                 + " actionType TEXT,"
                                 + " user INTEGER REFERENCES User(id)"
                                 + "ON DELETE NO ACTION ON UPDATE NO ACTION, "
                                 + " UNIQUE ( campaignID , user ) );")
    }

    private fun createLegacyInboxTable(database:SQLiteDatabase) {
        // Inbox table without the action and actionType columns, used by the version 2 upgrade
        database.execSQL("CREATE TABLE Inbox ( "
                                 + "Id INTEGER PRIMARY KEY AUTOINCREMENT,"
                                 + " campaignID TEXT,"
                                 + " createdAt INTEGER,"
                                 + " deletedAt INTEGER,"
                                 + " device INTEGER REFERENCES Device(id)"
                                 + "ON DELETE NO ACTION ON UPDATE NO ACTION,"
                                 + " expiresAt INTEGER,"
                                 + " extra TEXT,"
                                 + " image TEXT,"
                                 + " readAt INTEGER,"
                                 + " serverStatus INTEGER REFERENCES ServerStatus(id)"
                                 + "ON DELETE NO ACTION ON UPDATE NO ACTION,"
                                 + " tag TEXT,"
                                 + " text TEXT, "
                                 + "title TEXT,"
                                 + " url TEXT, "
                                 + "category INTEGER,"
                                 + " user INTEGER REFERENCES User(id)"
                                 + "ON DELETE NO ACTION ON UPDATE NO ACTION, "
                                 + " UNIQUE ( campaignID , user ) );")
    }

    /**
     * Created at version 6, together with the Application.messagingToken column.
     */
    private fun createMessagingTokenTable(database:SQLiteDatabase) {
        database.execSQL("CREATE TABLE MessagingToken ("
                                 + "Id INTEGER PRIMARY KEY AUTOINCREMENT, "
                                 + "token TEXT, "
                                 + "serverStatus INTEGER REFERENCES ServerStatus(id)"
                                 + "ON DELETE NO ACTION ON UPDATE NO ACTION "
                                 + ");")
    }

    /**
     * The format arguments fill the %s slots in order, giving Place(Id, placeID, applicationID,
     * latitude, longitude, radius, transitionType, registered). Because of ON CONFLICT REPLACE,
     * inserting an existing (placeID, applicationID) pair deletes the old row and inserts the new
     * one under a fresh Id instead of failing.
     */
    private fun createPlaceTable(database:SQLiteDatabase) {
        database.execSQL(String.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s INTEGER, %s INTEGER, %s REAL, %s REAL, %s INTEGER, %s INTEGER, %s INTEGER, UNIQUE(%s, %s) ON CONFLICT REPLACE);", "Place", "Id", "placeID", "applicationID", "latitude", "longitude", "radius", "transitionType", "registered", "placeID", "applicationID"))
    }

    /**
     * There are seven %s slots filled by seven names: Id, applicationID, serverStatus, status,
     * previousStatus, etag and lastModified. The missing space before ON DELETE in the joined
     * string still tokenizes correctly in SQLite.
     */
    private fun createPlacesConfigTable(database:SQLiteDatabase) {
        database.execSQL(String.format("CREATE TABLE %s ( %s INTEGER PRIMARY KEY AUTOINCREMENT, %s INTEGER, %s INTEGER REFERENCES ServerStatus(id)" + "ON DELETE NO ACTION ON UPDATE NO ACTION, %s INTEGER, %s INTEGER, %s TEXT, %s INTEGER );", "PlacesConfig", "Id", "applicationID", "serverStatus", "status", "previousStatus", "etag", "lastModified"))
    }

    private fun createPreferencesTable(database:SQLiteDatabase) {
        database.execSQL("CREATE TABLE Preferences ( "
                                 + "Id INTEGER PRIMARY KEY AUTOINCREMENT, "
                                 + "serverStatus INTEGER REFERENCES ServerStatus(id) "
                                 + "ON DELETE NO ACTION ON UPDATE NO ACTION, "
                                 + "tags TEXT "
                                 + ");")
    }

    /**
     * ON CONFLICT FAIL means a duplicate campaignID stops the statement with a constraint error.
     * Rows already written by that same statement are kept rather than rolled back.
     */
    private fun createPushCampaignTable(database:SQLiteDatabase) {
        database.execSQL("CREATE TABLE PushCampaign ("
                                 + " Id INTEGER PRIMARY KEY AUTOINCREMENT, "
                                 + "campaignID TEXT UNIQUE ON CONFLICT FAIL "
                                 + ");")
    }

    /**
     * Like Preferences, User, MessagingToken, PlacesConfig and Inbox, this table links to a
     * ServerStatus row through its serverStatus column.
     */
    private fun createPushGatewayTable(database:SQLiteDatabase) {
        database.execSQL(
                "CREATE TABLE PushGateway (" + " Id INTEGER PRIMARY KEY AUTOINCREMENT, " + "appBuild INTEGER, " + "applicationID INTEGER, " + "gcmSenderID TEXT, " + "osVersion TEXT, " + "registrationID TEXT, " + "serverStatus INTEGER REFERENCES ServerStatus(id) " + "ON DELETE NO ACTION ON UPDATE NO ACTION, " + "shouldReceivePushMessages INTEGER " + ");")
    }

    /**
     * The version 2 upgrade deletes this table's rows whose parentType is 3 or 4.
     */
    private fun createServerStatusTable(database:SQLiteDatabase) {
        database.execSQL("CREATE TABLE ServerStatus ( "
                                 + "Id INTEGER PRIMARY KEY AUTOINCREMENT, "
                                 + "errorCounter INTEGER, "
                                 + "lastUpdated INTEGER, "
                                 + "parendID INTEGER, "
                                 + "parentType INTEGER, "
                                 + "status INTEGER " + ");")
    }

    /**
     * isDefault is the column that the version 2 upgrade adds to existing User tables.
     */
    private fun createUserTable(database:SQLiteDatabase) {
        database.execSQL("CREATE TABLE User ( "
                                 + "Id INTEGER PRIMARY KEY AUTOINCREMENT, "
                                 + "applicationID INTEGER, "
                                 + "lastInboxAccess INTEGER, "
                                 + "serverStatus INTEGER REFERENCES ServerStatus(id) "
                                 + "ON DELETE NO ACTION ON UPDATE NO ACTION, "
                                 + "userID TEXT, "
                                 + "isDefault INTEGER "
                                 + ");")
    }

    /**
     * Column index 1 of sqlite_master is the object name. android_metadata is skipped because the
     * framework keeps it, and sqlite_sequence is skipped because SQLite owns it and will not drop
     * it. Names are collected and the cursor is closed before any DROP runs, so the schema does
     * not change while the cursor is being read. Indexes disappear along with their tables.
     */
    private fun dropAllTables(db:SQLiteDatabase) {
        val allTables = ArrayList<String>()
        val cursor = db.rawQuery("SELECT * FROM sqlite_master WHERE type='table';",
                                 null)
        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val tableName = cursor.getString(1)
                if (tableName != "android_metadata" && tableName != "sqlite_sequence") {
                    allTables.add(tableName)
                }
                cursor.moveToNext()
            }
            cursor.close()
            for (name in allTables) {
                val dropQuery = "DROP TABLE IF EXISTS $name"
                db.execSQL(dropQuery)
            }
        }
    }

    /**
     * Session is created before Event gets a column that references it. The legacy Inbox leaves
     * out two columns because upgradeToVersion3 adds them next. That step always follows in the
     * chain, so a version 1 database ends with every Inbox column.
     */
    private fun upgradeToVersion2(db:SQLiteDatabase) {

        // new tables
        createSessionTable(db)
        // Remove InboxItem
        db.execSQL("DROP TABLE IF EXISTS InboxItem ;")

        // Update Device & User to default last inbox access time(0)
        db.execSQL("UPDATE User SET lastInboxAccess = 0 ;")
        db.execSQL("UPDATE Device SET lastInboxAccess = 0 ;")


        // delete ServerStatus rows with parentType 4
        db.delete("ServerStatus", "parentType = 4", null)
        // delete ServerStatus rows with parentType 3
        db.delete("ServerStatus", "parentType = 3", null)
        // delete all events
        db.delete("Event", null, null)
        // delete all push campaigns
        db.delete("PushCampaign", null, null)

        // create the Inbox table
        createLegacyInboxTable(db)

        // add columns to event table
        db.execSQL("ALTER TABLE Event ADD session INTEGER REFERENCES Session(id) ;")
        // Added columns are NULL for existing rows, but Event was emptied above, so no old rows
        // remain to hold NULLs.
        db.execSQL("ALTER TABLE Event ADD sessionId TEXT ;")
        db.execSQL("ALTER TABLE Event ADD sequence INTEGER ;")
        db.execSQL("ALTER TABLE Event ADD category TEXT ;")
        db.execSQL("ALTER TABLE Event ADD event_id TEXT ;")
        db.execSQL("ALTER TABLE Event ADD type TEXT ;")

        // add isDefault to the user table
        db.execSQL("ALTER TABLE User ADD isDefault INTEGER ;")
        // add createdAt(dateCreated) to the Device table
        db.execSQL("ALTER TABLE Device ADD createdAt INTEGER ;")
    }

    /**
     * ADD COLUMN throws if the column already exists. That sends onUpgrade into its
     * drop-and-rebuild path, so this step assumes the Inbox created by the version 2 step.
     */
    private fun upgradeToVersion3(db:SQLiteDatabase) {

        // add columns to Inbox
        db.execSQL("ALTER TABLE Inbox ADD actionType INTEGER ;")
        db.execSQL("ALTER TABLE Inbox ADD action TEXT ;")
    }

    /**
     * The update has no WHERE clause, so the imei and androidID values in every Device row are
     * blanked.
     */
    private fun upgradeToVersion4(db:SQLiteDatabase) {

        // add columns to Application and Event, clear device identifiers
        db.execSQL("ALTER TABLE Application ADD environment TEXT ;")
        db.execSQL("ALTER TABLE Event ADD entityID TEXT ;")
        val cv = ContentValues()
        cv.put("imei", "")
        cv.put("androidID", "")
        db.update("Device", cv, null, null)
    }

    /**
     * Both places tables are created before Application gets the placesConfig column, giving
     * upgraded files the same set of tables that onCreate builds.
     */
    private fun upgradeToVersion5(db:SQLiteDatabase) {
        createPlacesConfigTable(db)
        createPlaceTable(db)
        db.execSQL("ALTER TABLE Application ADD placesConfig INTEGER ;")
    }

    /**
     * This is the last step. Once it succeeds, the framework records version 6, which equals
     * DATABASE_VERSION.
     */
    private fun upgradeToVersion6(db:SQLiteDatabase) {
        createMessagingTokenTable(db)
        db.execSQL("ALTER TABLE Application ADD messagingToken INTEGER ;")
    }

    // Maintenance
    // runs ServerStatus maintenance and checks size of database
    fun runMaintenance() {
        // ServerStatus maintenance runs first, and the file size is read only after it.
        ServerStatus.performMaintenance()
        // if file size of database is too large clear out old data
        trimIfOversized()
    }

    // 0xA00000(10mb)
    // Drop all stored push and events if we are too big
    private fun trimIfOversized() {
        // get the file for the database
        val dbFile = Opal.ctx.getDatabasePath(DB_NAME)
        // if the file path is nil return
        if (dbFile != null) {
            // File.length() returns 0 when the file does not exist, so a missing database never
            // triggers the trim.
            val fileSize = dbFile.length()
            Logger.internal().d(tag, fileSize.toString())
            // The test is strict: an 11,000,000-byte file exceeds 10,485,760 and is trimmed, while
            // a file of exactly 10,485,760 bytes is not.
            if (fileSize > 0xA00000) {
                // file is greater than 10 mb
                val analyticsKit:BaseKitInterface? = TBOpalKit.getKitByName("OPAL_ANALYTICS") as AnalyticsInterface?
                analyticsKit?.emptyTables()
                // getKitByName can yield null when a kit is not present. The safe call then skips
                // that kit, so the push tables are still emptied even when there is no analytics
                // kit.
                val pushKit:BaseKitInterface? = TBOpalKit.getKitByName("OPAL_PUSH") as PushInterface?
                pushKit?.emptyTables()
            }
        }
    }
}
