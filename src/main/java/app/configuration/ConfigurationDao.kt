package app.configuration

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import gr.selmetix.common.configuration.model.Configuration

@Dao
interface ConfigurationDao: Writer<Configuration> {

    /**
     * The implementing class supplies the body and runs it inside a single transaction.
     */
    @Transaction
    suspend fun update(configuration: Configuration)

    /**
     * Gives at most one row. A null userId never matches, because user_id = NULL is never true in
     * SQL, so the result is null.
     */
    @Query("SELECT * FROM configuration  WHERE user_id = :userId")
    suspend fun getByUserId(userId: String?): Configuration?

    /** Inserts the configuration; -1 when a row of its user_id is already there. */
    suspend fun upsert(configuration: Configuration): Long

    /** Overwrites the row of the configuration's user_id. */
    suspend fun updateConfiguration(configuration: Configuration)
}
