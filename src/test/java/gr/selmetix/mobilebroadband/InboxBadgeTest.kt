/*
 * Checks that the dashboard's unread badge follows the push SDK's inbox. The test logs in through
 * the Backend, opens MainActivity, adds an inbox message for the registered device on OpalServer
 * and refreshes the inbox, then waits for the badge to read 1. OpalServer starts in @BeforeClass,
 * before the app exists, while the Backend starts inside the test.
 */
package gr.selmetix.mobilebroadband

import android.os.Looper
import android.widget.TextView
import app.viewmodel.SessionViewModel
import co.syvitro.opal.sdk.OpalTestSupport
import co.syvitro.opal.sdk.push.inbox.OpalInbox
import gr.selmetix.common.WApplication
import gr.selmetix.mobilebroadband.activity.MainActivity
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.servers.Backend

/**
 * Job 17: the dashboard's inbox badge counts the push SDK's unread messages. A class of its own, so the
 * app (and the SDK it starts) starts once in its sandbox, as on a device.
 */
@RunWith(AppStartRunner::class)
class InboxBadgeTest {
    companion object {
        @BeforeClass @JvmStatic fun startOpalServer() = OpalTestSupport.startServer()
    }

    /**
     * A new Backend for each test instance, started in the test and stopped in stop.
     */
    private val backend = Backend()

    @After
    fun stop() = backend.stop()

    /**
     * Idles the main looper before each attempt and returns the first non-null value; after 20
     * seconds check throws "timed out".
     */
    private fun <T : Any> await(value: () -> T?): T {
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    @Test
    fun theInboxBadgeShowsTheUnreadMessages() {
        val url = "http://127.0.0.1:" + backend.start(0)
        // Set after the app's start but before this test's first request, the login.
        System.setProperty("mb.api.url", url)
        System.setProperty("mb.config.url", url)
        SessionViewModel().login("maria", "secret1")
        await { WApplication.currentUser?.userToken }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The badge view may appear only after the dashboard has loaded, so it is polled for.
        val badge = await { activity.findViewById<TextView>(R.id.unreadTV) }
        val device = OpalTestSupport.registeredDevice()
        // The message targets the device kind with the registered entity id.
        OpalTestSupport.server.addInboxMessage("device", device, "campaign-1", "Welcome", "Your line is active")
        // Refreshing fetches the inbox at once, without waiting for a push.
        OpalInbox.refresh()
        // The badge must be visible and read exactly "1", for the single unread message.
        await { badge.takeIf { it.isShown && it.text.toString() == "1" } }
    }
}
