/*
 * Supplies one shared Room database, kept in WDatabase.INSTANCE and built on first request using
 * double-checked locking on WDatabase.lock.
 */
package app.di

import androidx.room.Room
import gr.selmetix.common.database.WDatabase
import javax.inject.Provider

class DatabaseProvider constructor(private val module : AppContextModule) : Provider<WDatabase>
{
    override fun get() : WDatabase
    {
        val context = module.context
        val instance = WDatabase.INSTANCE
        if (instance != null)
        {
            return instance
        }
        // Second check under the lock so only one database gets built
        synchronized(WDatabase.lock)
        {
            if (WDatabase.INSTANCE == null)
            {
                // Uses the application context so no Activity is held. With destructive migration,
                // a schema change without a migration drops the tables and their data.
                WDatabase.INSTANCE = Room.databaseBuilder(context.applicationContext, WDatabase::class.java, "wind_mbb.db")
                    .fallbackToDestructiveMigration()
                    .build()
            }
            return WDatabase.INSTANCE!!
        }
    }
}
