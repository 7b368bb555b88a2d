package co.syvitro.opal.sdk

import android.app.Application
import co.syvitro.opal.sdk.OpalTestSupport.await
import co.syvitro.opal.sdk.analytics.OpalAnalytics
import co.syvitro.opal.sdk.config.CoreOptionsParser
import co.syvitro.opal.sdk.database.Event
import co.syvitro.opal.sdk.database.TBOpalManager
import co.syvitro.opal.sdk.util.TBOpalExecutor
import co.syvitro.opal.sdk.util.helper.TBOpalConfig
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.servers.OpalServer
import java.net.URL

/** Job 21: events and screens are recorded, and those the server missed are reported in one batch. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, instrumentedPackages = ["co.syvitro.opal.sdk.analytics"])
class OpalAnalyticsTest {
    @Test
    fun eventsMissedByTheServerAreReportedInOneBatch() {
        val first = OpalTestSupport.start()
        first.stop()
        OpalAnalytics.logEvent("SpeedTest", "SpeedTest_Terms", hashMapOf("accepted" to true))
        OpalAnalytics.logScreen("Settings.Account_Settings", null)
        await("events kept for later") { TBOpalExecutor.submit<Int> { Event.getPendingEvents()?.size ?: 0 }!!.get() == 2 }

        val options = CoreOptionsParser.loadProperties(OpalTestSupport.app)!!
        val server = OpalServer(options.applicationKey, options.applicationSecret)
        server.start(URL(System.getProperty(TBOpalConfig.BASE_URL_PROPERTY)).port)
        TBOpalManager.getInstance().performMaintenance()
        await("events reported") { server.events().size == 2 }
        assertEquals(1, server.calls().count { it == "/events" })
        val (event, screen) = server.events()
        assertEquals("SpeedTest_Terms", event.get("action").asString)
        assertEquals(true, event.getAsJsonObject("extra").get("accepted").asBoolean)
        assertEquals("+SCREEN_OPENED", screen.get("action").asString)
        assertEquals("Account_Settings", screen.getAsJsonObject("extra").get("screen_name").asString)
        assertEquals(event.get("session_id"), screen.get("session_id"))
    }
}
