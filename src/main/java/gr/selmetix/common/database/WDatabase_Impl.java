/*
 * Supplies Room with the schema, open callbacks, invalidation tracking and DAO instances for
 * WDatabase. createOpenHelper wires a RoomOpenHelper whose delegate creates both tables at version
 * 1 and records IDENTITY_HASH in Room's master table. On later opens, RoomOpenHelper compares that
 * stored hash with the one given here. onOpen hands the open database to RoomDatabase and starts
 * the invalidation tracker, which watches user and configuration. The DAO getters each build one
 * instance lazily, bound to this database.
 */
package gr.selmetix.common.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.configuration.ConfigurationDao;
import app.configuration.ConfigurationDaoImpl;
import app.configuration.UserDao;
import app.configuration.UserDaoImpl;

import java.util.HashMap;
import java.util.Set;

/**
 * Hand-written Room implementation of WDatabase (found by Room.databaseBuilder by its name). The
 * tables follow the columns that UserDaoImpl and ConfigurationDaoImpl write and read; user is keyed
 * by msisdn and configuration by user_id, as their UPDATE statements match.
 */
public final class WDatabase_Impl extends WDatabase {

    /**
     * Must match the hash that createAllTables stored. A changed value no longer matches files
     * created earlier, and RoomOpenHelper then refuses to open them.
     */
    private static final String IDENTITY_HASH = "3f1c2a7e9b8d4c6e5a0f1b2c3d4e5f60";

    /**
     * Volatile, so the double-checked creation in userDao publishes a fully built instance.
     */
    private volatile UserDao userDao;

    private volatile ConfigurationDao configurationDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Version 1 is the number RoomOpenHelper checks against the file's user_version to decide
        // whether to create, open or migrate.
        final SupportSQLiteOpenHelper.Callback openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // One row per msisdn; username and encrypted_msisdn are required as well.
                db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`username` TEXT NOT NULL, `msisdn` TEXT NOT NULL, `encrypted_msisdn` TEXT NOT NULL, `password` TEXT, `email` TEXT, `image` TEXT, `last_login` INTEGER, `login_type` INTEGER, `token` TEXT, PRIMARY KEY(`msisdn`))");
                // One row per user_id; every other column may be null.
                db.execSQL("CREATE TABLE IF NOT EXISTS `configuration` (`content` BLOB, `layout_id` TEXT, `free` INTEGER, `draft` INTEGER, `timestamp` INTEGER, `user_id` TEXT NOT NULL, PRIMARY KEY(`user_id`))");
                db.execSQL(RoomMasterTable.CREATE_QUERY);
                // Records the identity hash in a fresh file, so later opens can verify it.
                db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH));
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `user`");
                db.execSQL("DROP TABLE IF EXISTS `configuration`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Keeps the open database on RoomDatabase, then prepares invalidation tracking on
                // this connection.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                // Removes FTS sync triggers before a migration; with no FTS tables declared here,
                // there are none to remove.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        // The file takes config.name, the name given to the builder.
        final SupportSQLiteOpenHelper.Configuration sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(openCallback)
                .build();
        // The factory from the builder opens the file on first use, not here.
        return config.sqliteOpenHelperFactory.create(sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The empty maps mean no shadow tables and no views, so change notifications cover only
        // these two tables.
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "user", "configuration");
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread unless the builder allowed main-thread queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            db.execSQL("DELETE FROM `user`");
            db.execSQL("DELETE FROM `configuration`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs even when the deletes failed. The FULL checkpoint moves the write-ahead log
            // into the main file.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite cannot VACUUM inside a transaction, so this runs only when no outer
            // transaction is still open.
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public UserDao userDao() {
        // Double-checked: the lock is taken only while the DAO is still null, and the inner check
        // stops two threads from both building one.
        if (userDao == null) {
            synchronized (this) {
                if (userDao == null) {
                    userDao = new UserDaoImpl(this);
                }
            }
        }
        return userDao;
    }

    @Override
    public ConfigurationDao configurationDao() {
        // Same lazy pattern as userDao: one ConfigurationDaoImpl per database.
        if (configurationDao == null) {
            synchronized (this) {
                if (configurationDao == null) {
                    configurationDao = new ConfigurationDaoImpl(this);
                }
            }
        }
        return configurationDao;
    }
}
