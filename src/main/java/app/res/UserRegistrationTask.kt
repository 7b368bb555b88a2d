/*
 * Runnable that, when run, inserts one User through the database's user DAO, with three identity
 * fields set to the same fixed string.
 */
package app.res

import gr.selmetix.common.model.User
import gr.selmetix.mobilebroadband.MB

class UserRegistrationTask(
    private val mobileBroadband: MB) : Runnable {

    // Stores a placeholder user in the local database.
    override fun run() {
        mobileBroadband.database.userDao().run {
            val u = User()
            u.userName = "AHRG#&YB#FBHILHN"
            u.msisdn = "AHRG#&YB#FBHILHN"
            u.encryptedMSISDN = "AHRG#&YB#FBHILHN"
            this.insertUser(u)
        }
    }
}
