/*
 * Declares the two DAO accessors and holds the shared instance, with a lock object for building
 * it.
 */
package gr.selmetix.common.database

import androidx.room.RoomDatabase
import app.configuration.ConfigurationDao
import app.configuration.UserDao

/**
 * The app's Room database (wind_mbb.db): tables user and configuration. The implementation is
 * the hand-written WDatabase_Impl, like the DAO implementations.
 */
abstract class WDatabase : RoomDatabase() {

    abstract fun userDao(): UserDao

    abstract fun configurationDao(): ConfigurationDao

    /**
     * Declares only the string-to-bytes direction, and null passes through as null.
     */
    class Converters {
        /** The configuration's content is stored as UTF-8 bytes (read back as UTF-8). */
        fun stringToBlob(value: String?): ByteArray? = value?.toByteArray(Charsets.UTF_8)
    }

    companion object {
        /** Built once by DatabaseProvider. */
        @Volatile
        var INSTANCE: WDatabase? = null

        /**
         * A dedicated monitor for guarding the creation of INSTANCE.
         */
        val lock = Any()
    }
}
