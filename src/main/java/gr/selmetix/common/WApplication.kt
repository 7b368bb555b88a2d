/*
 * Builds the dependency graph when the Application starts, keeps it in the companion for static
 * access, and pulls the executors, user helper and database from it into lateinit fields. The
 * companion also holds the current user and language code that request classes read when they are
 * built.
 */
package gr.selmetix.common

import android.app.Application
import app.elevation.click.UserHelper
import app.di.AppGraph
import app.di.AppContextModule
import app.core.main.di.DaggerAppComponent
import app.core.AppExecutors
import co.syvitro.opal.sdk.user.DefaultUserCallback
import gr.selmetix.common.database.WDatabase
import gr.selmetix.common.model.User

abstract class WApplication : Application(), DefaultUserCallback {

    /**
     * These lateinit fields are set only in onCreate, so reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var appExecutors: AppExecutors
    lateinit var userHelper: UserHelper
    lateinit var database: WDatabase

    companion object {
        @JvmField
        var currentUser: User? = null

        @JvmField
        var languageCode: String? = null

        lateinit var applicationComponent: AppGraph
    }

    override fun onCreate() {
        super.onCreate()
        DaggerAppComponent.builder().appContextModule(AppContextModule(this)).appContext(this).build()
            .also { applicationComponent = it }.run {
                appExecutors = this.appExecutorsProvider.get()
                userHelper = this.userHelperProvider.get()
                database = this.databaseProvider.get()
            }
    }
}
