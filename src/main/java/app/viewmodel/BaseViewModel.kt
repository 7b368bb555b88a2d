/*
 * Base for view models that takes the configuration repository, application, database, api service
 * and UserHelper from WApplication.applicationComponent during construction.
 */
package app.viewmodel

import android.app.Application
import app.elevation.click.UserHelper
import app.network.ApiService
import app.network.config.ConfigurationApi
import androidx.lifecycle.ViewModel
import gr.selmetix.common.WApplication
import gr.selmetix.common.database.WDatabase

abstract class BaseViewModel : ViewModel() {

    var repository: ConfigurationApi
    lateinit var application: Application
    var database: WDatabase
    lateinit var service: ApiService
    lateinit var userHelper: UserHelper

    /**
     * This runs before any subclass initializer, so the component must exist before a view model
     * is created.
     */
    init {
        val component = WApplication.applicationComponent
        repository = component.dataSourceProvider.get()
        application = component.application
        database = component.databaseProvider.get()
        component.appExecutorsProvider.get()
        service = component.serviceProvider.get()
        userHelper = component.userHelperProvider.get()
    }
}
