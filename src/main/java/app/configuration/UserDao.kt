package app.configuration

import androidx.lifecycle.LiveData
import androidx.room.Dao
import gr.selmetix.common.model.User

/**
 * The stored accounts. The placeholder user (user name AHRG#&YB#FBHILHN) is left out of getAll
 * and getAccountHint.
 */
@Dao
interface UserDao : Writer<User> {

    /** Inserts the user, or updates the row of its msisdn. */
    fun insertUser(user: User)

    fun findByEncryptedMsisdn(encryptedMsisdn: String?): User?

    suspend fun findByEncryptedMsisdnSuspend(encryptedMsisdn: String): User?

    suspend fun findByUsername(inUserName: String): User?

    /** The stored accounts, latest login first, followed as the table changes. */
    fun getAll(): LiveData<List<User>>

    /** The stored accounts, latest login first. */
    suspend fun getAllSuspend(): List<User>

    /** The account logged in last. */
    fun getAccountHint(): LiveData<User?>

    /** Inserts the user; -1 when a row of its msisdn is already there. */
    fun upsert(user: User): Long

    fun update(user: User)
}
