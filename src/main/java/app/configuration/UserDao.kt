package app.configuration

import androidx.room.Dao
import gr.selmetix.common.model.User

/**
 * Declares nothing of its own; the only operation is the inherited insert.
 */
@Dao
interface UserDao : Writer<User> {
}
