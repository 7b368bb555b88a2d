/*
 * Base activity that resolves the database and user helper from the app graph at construction. It
 * keeps the activity's locale in step with the stored language: attachBaseContext localizes the
 * base context and wraps it with ViewPump, and onConfigurationChanged reapplies the stored locale
 * to every configuration it receives. onResume replays that reapplication, and onCreate builds a
 * DeepLinkRouter over the fragment manager.
 */
package gr.selmetix.mobilebroadband.activity

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.util.AppUtils
import app.di.AppGraph
import app.deeplink.DeepLinkRouter
import app.elevation.click.UserHelper
import gr.selmetix.common.WApplication
import gr.selmetix.common.database.WDatabase
import gr.selmetix.mobilebroadband.MB
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import java.util.Locale
import kotlin.jvm.JvmField

open class BaseActivity : AppCompatActivity() {

    @JvmField
    var navigationManager: DeepLinkRouter? = null

    lateinit var database: WDatabase

    lateinit var userHelper: UserHelper

    /**
     * Runs during construction, before attachBaseContext. WApplication.applicationComponent must
     * already be set (WApplication.onCreate).
     */
    init {
        /* Init Graph */
        val appGraph: AppGraph = WApplication.applicationComponent
        this.database = appGraph.databaseProvider.get()
        // The executors are fetched but the result is not kept.
        appGraph.appExecutorsProvider.get()
        this.userHelper = appGraph.userHelperProvider.get()
    }

    override fun attachBaseContext(newBase: Context) {
        var context = newBase
        try {
            val storedLanguage = AppUtils.getCurrentLanguage(newBase)
            // Records the raw stored code in the shared language code before mapping it; only "1"
            // selects Greek.
            MB.AppHelper.setLanguage(storedLanguage)
            val newLanguage = when (storedLanguage) {
                "1" -> "el"
                else -> "en"
            }

            val currentLocale = Locale(newLanguage)
            Locale.setDefault(currentLocale)
            val res = newBase.resources

            val configuration: Configuration = res.configuration ?: Configuration()

            val displayMetrics = res.displayMetrics
            configuration.setLocale(currentLocale)
            context = newBase.createConfigurationContext(configuration)
            try {
                res.updateConfiguration(configuration, displayMetrics)
                onConfigurationChanged(configuration)
            } catch (e: java.lang.Exception) {
            }
        } catch (e: java.lang.Exception) {
        }
        /*Update Language to override Activity*/
        super.attachBaseContext(ViewPumpContextWrapper.wrap(context))
    }

    /**
     * Overwrites the locale in newConfig with the stored language, so super sees that locale even
     * if the system reported another.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        val res = resources
        try {
            val storedLanguage = AppUtils.getCurrentLanguage(this)
            MB.AppHelper.setLanguage(storedLanguage)
            val newLanguage = when (storedLanguage) {
                "1" -> "el"
                else -> "en"
            }

            val currentLocale = Locale(newLanguage)
            Locale.setDefault(currentLocale)
            val dm = res.displayMetrics
            newConfig.setLocale(currentLocale)
            res.updateConfiguration(newConfig, dm)
        } catch (e: Exception) {
        }
        // Called even when localization threw, so the framework still receives the change.
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created after super.onCreate, which is when the fragment manager becomes usable.
        navigationManager = DeepLinkRouter(this, supportFragmentManager)
    }

    override fun onResume() {
        super.onResume()
        val res = resources
        // Re-reads the stored language on every resume, so a change saved while this activity was
        // in the background applies when it returns.
        onConfigurationChanged(res.configuration)
    }
}
