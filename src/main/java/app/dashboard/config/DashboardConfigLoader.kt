/*
 * Resolves the dashboard configuration for a user. A stored YAML config from the database is tried
 * first, then a bundled YAML asset, and each is filtered by WApplication.languageCode. The chosen
 * config's bundle group, asset and bundle URLs are then published as id-to-URL maps in the
 * companion. These maps are shared state that every call replaces, with null when no config is
 * found.
 */
package app.dashboard.config

import android.app.Application
import android.text.TextUtils
import app.di.AppGraph
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory
import gr.selmetix.common.WApplication
import gr.selmetix.common.configuration.model.Config
import gr.selmetix.common.configuration.model.DashboardConfig
import gr.selmetix.common.database.WDatabase
import gr.selmetix.common.model.User
import java.io.IOException

class DashboardConfigLoader {
    /**
     * Unknown YAML keys are ignored rather than failing the parse.
     */
    private val mapper = ObjectMapper(YAMLFactory()).configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
    lateinit var context: Application
    lateinit var database: WDatabase

    init {
        // The application component must already be set up before this loader is constructed.
        val appGraph = WApplication.applicationComponent
        context = appGraph.application
        database = appGraph.databaseProvider.get()
    }

    suspend fun loadDashboardConfig(user: User?): DashboardConfig? {
        var dashboardConfig: DashboardConfig? = null

        // A null user has no stored configuration, so the bundled one below is used.
        val configuration = database.configurationDao().getByUserId(user?.encryptedMSISDN)

        if (configuration != null && !TextUtils.isEmpty(configuration.content)) {
            try {
                val dbConfig = mapper.readValue(configuration.content, Config::class.java)
                if (dbConfig != null && dbConfig.root != null) {
                    // First entry of the stored config matching the current language
                    dashboardConfig = dbConfig.root.firstOrNull { it.language.toString() == WApplication.languageCode }
                }
            } catch (e: IOException) {
                // Jackson's parse errors extend IOException, so a malformed stored config is
                // logged and the bundled one is tried instead.
                e.printStackTrace()
            }
        }

        if (dashboardConfig == null) {
            var config: Config? = null
            try {
                // The asset is chosen from WApplication.currentUser, not the user argument; a
                // missing or unreadable asset leaves config null and the method returns null.
                config = mapper.readValue(context.resources.assets
                                .open(if (WApplication.currentUser != null) "config.yml" else "config_free.yml")
                        , Config::class.java)
            } catch (ignored: IOException) {
            }

            // Last entry of the bundled config matching the current language
            dashboardConfig = if (config != null && config.root != null)
                config.root.lastOrNull { it.language.toString() == WApplication.languageCode }
            else null
        }

        try {
            // toMap keeps the last URL for a duplicate id, so bundle groups (a, u1) and (a, u2)
            // give {a=u2}.
            bundleGroupUrls = dashboardConfig?.resources?.bundleGroups?.map { bundleGroup ->
                bundleGroup.id to bundleGroup.url
            }?.toMap()
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }

        try {
            assetUrls = dashboardConfig?.resources?.assets?.map { asset ->
                asset.id to asset.url
            }?.toMap()

        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }

        try {
            bundleUrls = dashboardConfig?.resources?.bundles?.map { bundle ->
                bundle.id to bundle.url
            }?.toMap()

        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
       

        return dashboardConfig
    }

    companion object {
        /**
         * Set only by loadDashboardConfig; null until its first call.
         */
        var bundleGroupUrls: Map<String, String?>? = null
            private set
        var assetUrls: Map<String, String?>? = null
            private set
        var bundleUrls: Map<String, String?>? = null
            private set
    }
}
