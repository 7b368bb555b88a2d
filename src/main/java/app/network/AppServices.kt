package app.network

import android.app.Application
import app.di.AppGraph
import app.core.AppExecutors
import gr.selmetix.common.WApplication
import gr.selmetix.common.database.WDatabase

class AppServices {

    lateinit var application: Application
    lateinit var database: WDatabase
    lateinit var appExecutors: AppExecutors

    /**
     * All three lateinit fields are assigned during construction, so later reads never hit an
     * uninitialized property.
     */
    init {
        val appGraph: AppGraph = WApplication.applicationComponent
        application = appGraph.application
        database = appGraph.databaseProvider.get()
        appExecutors = appGraph.appExecutorsProvider.get()
    }
}
