/*
 * Static entry points for host apps. init returns the shared AnalyticsKit only when Opal.ctx is
 * set and the code runs in the main process, otherwise null. The logging calls go straight to the
 * kit's validated logEvent and logScreen.
 */
package co.syvitro.opal.sdk.analytics

import co.syvitro.opal.sdk.Opal
import co.syvitro.opal.sdk.kit.TBOpalKit
import co.syvitro.opal.sdk.util.Extensions
import java.util.HashMap
import kotlin.jvm.JvmStatic

object OpalAnalytics {

    @JvmStatic fun init(): TBOpalKit? {
        val ctx = Opal.ctx
        val isMainProcess = ctx != null && with(Extensions) { ctx.isInMainProcess() }
        return if (isMainProcess) AnalyticsKit.getInstance() else null
    }

    @JvmStatic fun logEvent(category: String, action: String, data: HashMap<String, Any>?) {
        AnalyticsKit.getInstance().logEvent(category, action, data)
    }

    @JvmStatic fun logScreen(name: String, data: HashMap<String, Any>?) {
        AnalyticsKit.getInstance().logScreen(name, data)
    }

}
