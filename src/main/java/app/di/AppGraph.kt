/*
 * Exposes the Application directly and everything else as javax.inject Providers, so a caller such
 * as ImageTransitionDialog obtains an instance only when it needs one. Whether get() hands back a
 * shared or a new object depends on each provider; the shown ones, TrbConfigurationApiProvider and
 * UserHelperProvider, build a new object on every call.
 */
package app.di

import android.app.Application
import app.core.AppExecutors
import app.elevation.click.UserHelper
import app.network.ApiService
import app.network.config.ConfigurationApi
import gr.selmetix.common.database.WDatabase
import javax.inject.Provider

/**
 * The application's object graph, built once by DaggerAppComponent in WApplication.onCreate.
 */
interface AppGraph {
    val application: Application
    val databaseProvider: Provider<WDatabase>
    val appExecutorsProvider: Provider<AppExecutors>
    val userHelperProvider: Provider<UserHelper>
    val serviceProvider: Provider<ApiService>
    val dataSourceProvider: Provider<ConfigurationApi>
}
