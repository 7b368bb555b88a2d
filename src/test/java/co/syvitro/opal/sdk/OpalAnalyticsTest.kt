/*
 * Checks that analytics events survive a server outage and are sent later in one batch, and that
 * the app's foreground time is reported as a session. The server is stopped so that logged events
 * stay pending in the SDK's database. It is restarted on the same port and maintenance is run. The
 * test then checks the batch and its contents, and finally drives MainActivity through start,
 * pause and stop to produce the session events.
 */
package co.syvitro.opal.sdk

import android.os.Looper
import app.util.AppUtils
import co.syvitro.opal.sdk.OpalTestSupport.await
import co.syvitro.opal.sdk.OpalTestSupport.server
import co.syvitro.opal.sdk.analytics.OpalAnalytics
import co.syvitro.opal.sdk.database.Event
import co.syvitro.opal.sdk.database.TBOpalManager
import co.syvitro.opal.sdk.util.TBOpalExecutor
import gr.selmetix.mobilebroadband.AppStartRunner
import gr.selmetix.mobilebroadband.activity.MainActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import co.syvitro.opal.sdk.util.helper.TBOpalConfig
import java.net.URL
import java.time.Duration

/**
 * Job 21: the app's events and screens are recorded, those the server missed are reported in one
 * batch, and the app's visible time is reported as a session.
 */
@RunWith(AppStartRunner::class)
class OpalAnalyticsTest {
    companion object {
        @BeforeClass @JvmStatic fun startServer() = OpalTestSupport.startServer()
        @AfterClass @JvmStatic fun stopServer() = server.stop()
    }

    @Test
    fun eventsMissedByTheServerAreReportedInOneBatch() {
        OpalTestSupport.registeredDevice()
        // The port is read from the SDK's base URL before stopping, so the restarted server
        // listens where the SDK already sends.
        val port = URL(System.getProperty(TBOpalConfig.BASE_URL_PROPERTY)).port
        server.stop()
        AppUtils.logAnalyticsEvent("SpeedTest", "SpeedTest_Terms", hashMapOf("accepted" to true))
        OpalAnalytics.logScreen("Settings.Account_Settings", null)
        // The pending count is read on the SDK's own executor and waited for with get; a null list
        // counts as zero.
        await("events kept for later") { TBOpalExecutor.submit<Int> { Event.getPendingEvents()?.size ?: 0 }!!.get() == 2 }

        OpalTestSupport.startServer(port)
        // Maintenance is what resends pending events once the server is back.
        TBOpalManager.getInstance().performMaintenance()
        await("events reported") { server.events().size == 2 }
        // A single call to the events endpoint shows both events went out in one batch.
        assertEquals(1, server.calls().count { it == "/events" })
        // The destructuring assumes exactly two events in logged order: the event, then the
        // screen.
        val (event, screen) = server.events()
        assertEquals("SpeedTest_Terms", event.get("action").asString)
        assertEquals(true, event.getAsJsonObject("extra").get("accepted").asBoolean)
        assertEquals("+SCREEN_OPENED", screen.get("action").asString)
        assertEquals("Account_Settings", screen.getAsJsonObject("extra").get("screen_name").asString)
        // Both events were logged in the same session, so they carry the same session id.
        assertEquals(event.get("session_id"), screen.get("session_id"))

        // Pausing and stopping the activity moves the app to the background.
        Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop()
        // Two seconds of main looper time let any delayed session-closing work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        await("app session opened and closed") {
            server.events().map { it.get("action").asString }.containsAll(listOf("+APP_OPENED", "+APP_CLOSED"))
        }
    }
}
