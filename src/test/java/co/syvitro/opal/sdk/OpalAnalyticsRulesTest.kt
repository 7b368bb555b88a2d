/*
 * Checks that the SDK drops analytics input that breaks its rules. After registering a device, the
 * test logs a mix of valid and invalid events and screens, then reads back what the test server
 * received. Only the valid screen and the valid event may arrive.
 */
package co.syvitro.opal.sdk

import app.util.AppUtils
import co.syvitro.opal.sdk.OpalTestSupport.await
import co.syvitro.opal.sdk.OpalTestSupport.server
import co.syvitro.opal.sdk.analytics.OpalAnalytics
import gr.selmetix.mobilebroadband.AppStartRunner
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith

/** The rules of job 21: events and screens with invalid names or too much data are not recorded. */
@RunWith(AppStartRunner::class)
class OpalAnalyticsRulesTest {
    companion object {
        @BeforeClass @JvmStatic fun startServer() = OpalTestSupport.startServer()
        @AfterClass @JvmStatic fun stopServer() = server.stop()
    }

    @Test
    fun onlyValidEventsAndScreensAreReported() {
        OpalTestSupport.registeredDevice()
        // The space in the category breaks the name pattern, so this event is expected to be
        // dropped.
        AppUtils.logAnalyticsEvent("Speed Test", "Terms", null)
        // An empty action does not match a pattern that needs at least one character.
        AppUtils.logAnalyticsEvent("SpeedTest", "", null)
        // About 100 KiB of text in the extra data is expected to be rejected as too large.
        AppUtils.logAnalyticsEvent("SpeedTest", "Terms", hashMapOf("text" to "x".repeat(100 * 1024)))
        // The empty part between the two dots breaks the dotted screen-name pattern.
        OpalAnalytics.logScreen("Settings..Account", null)
        OpalAnalytics.logScreen("Settings.Account_Settings", null)
        AppUtils.logAnalyticsEvent("User_Management", "Login", null)
        // Sorting gives a fixed order: '+' sorts before letters, so the screen event comes first.
        val reported = { server.events().map { it.get("action").asString }.sorted() }
        await("the valid ones reported") { reported().containsAll(listOf("+SCREEN_OPENED", "Login")) }
        // Comparing the exact list, not only containment, proves no rejected event or screen
        // reached the server.
        assertEquals(listOf("+SCREEN_OPENED", "Login"), reported())
    }
}
