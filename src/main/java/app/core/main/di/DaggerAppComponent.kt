/*
 * Implements AppGraph by hand. The builder collects the AppContextModule and the Application, and
 * the constructor turns them into the providers the graph exposes. The database provider is built
 * from the module, while the service and data-source providers come from the singleton holders of
 * RetrofitProvider and TrbConfigurationApiProvider. The executor and user-helper providers each
 * hand out one lazily created instance per component.
 */
package app.core.main.di

import android.app.Application
import app.core.AppExecutors
import app.di.AppContextModule
import app.di.AppGraph
import app.di.DatabaseProvider
import app.di.RequestsProvider
import app.di.RetrofitProvider
import app.di.TrbConfigurationApiProvider
import app.elevation.click.UserHelper
import app.network.ApiService
import app.network.config.ConfigurationApi
import app.util.AppUtils
import gr.selmetix.common.database.WDatabase
import javax.inject.Provider

/**
 * Hand-written component, wired like the provider classes in app.di. AppExecutors and UserHelper
 * are single instances, made on first use (UserHelper reads this component when it is built).
 */
class DaggerAppComponent private constructor(
    override val application: Application,
    appContextModule: AppContextModule
) : AppGraph {

    override val databaseProvider: Provider<WDatabase> = DatabaseProvider(appContextModule)

    private val appExecutors by lazy { AppExecutors() }
    /**
     * Every get returns the same instance, created on the first call rather than in the
     * constructor.
     */
    override val appExecutorsProvider: Provider<AppExecutors> = Provider { appExecutors }

    private val userHelper by lazy { UserHelper() }
    override val userHelperProvider: Provider<UserHelper> = Provider { userHelper }

    override val serviceProvider: Provider<ApiService> = RequestsProvider(RetrofitProvider.InstanceHolder.instance)

    override val dataSourceProvider: Provider<ConfigurationApi> = TrbConfigurationApiProvider.InstanceHolder.instance

    class Builder {
        private var appContextModule: AppContextModule? = null
        private var application: Application? = null

        fun appContextModule(appContextModule: AppContextModule) = apply { this.appContextModule = appContextModule }

        fun appContext(application: Application) = apply { this.application = application }

        fun build(): AppGraph {
            // The requireSet calls run before construction; the !! after them throws
            // NullPointerException if either value is still null.
            AppUtils.requireSet(appContextModule, AppContextModule::class.java)
            AppUtils.requireSet(application, Application::class.java)
            return DaggerAppComponent(application!!, appContextModule!!)
        }
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
