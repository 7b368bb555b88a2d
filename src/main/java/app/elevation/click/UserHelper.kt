/*
 * Saves and signs out the stored user, running database writes on the disk executor and keeping
 * WApplication.currentUser in step.
 */
package app.elevation.click

import android.content.Context
import app.core.AppExecutors
import app.deeplink.DeepLinkRouter
import co.syvitro.opal.sdk.Opal
import gr.selmetix.common.WApplication
import gr.selmetix.common.database.WDatabase
import gr.selmetix.common.model.User

class UserHelper() {
    lateinit var database: WDatabase
    lateinit var appExecutors: AppExecutors

    /**
     * The application component must already exist when a UserHelper is constructed.
     */
    init {
        val component = WApplication.applicationComponent
        database = component.databaseProvider.get()
        appExecutors = component.appExecutorsProvider.get()
    }

    fun saveUser(user: User, updateLastLogin: Boolean) {
        appExecutors.diskExecutor.execute{
            run {
                // The stamp is set before the insert so the row stores it; currentUser changes
                // only afterwards, on the disk thread.
                if (updateLastLogin) {
                    user.lastLogin = System.currentTimeMillis()
                }
                database.userDao().insertUser(user)
                if (updateLastLogin) {
                    WApplication.currentUser = user
                }
            }
        }
    }

    fun logout(context: Context?, flags : Int) {
        Opal.logoutUser()

        val currentUser: User? = WApplication.currentUser

        // currentUser is cleared at once while the delete waits in the queue.
        currentUser?.let {
            appExecutors.diskExecutor.execute(DeleteUserTask(this,currentUser))
            WApplication.currentUser = null
        }
        DeepLinkRouter.restart(context, flags)
    }


}
