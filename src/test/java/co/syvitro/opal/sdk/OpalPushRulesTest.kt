/*
 * Checks which pushed messages the SDK turns into notifications. Each push goes straight into the
 * messaging service, and the test then reads back the notification texts the system holds. The
 * class shares OpalTestSupport's server, which starts before the app is created. The device must
 * be registered before anything is pushed.
 */
package co.syvitro.opal.sdk

import co.syvitro.opal.sdk.OpalTestSupport.await
import co.syvitro.opal.sdk.OpalTestSupport.notificationTexts
import co.syvitro.opal.sdk.OpalTestSupport.push
import co.syvitro.opal.sdk.OpalTestSupport.server
import gr.selmetix.mobilebroadband.AppStartRunner
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith

/** The rules of job 19: which pushed messages are shown. */
@RunWith(AppStartRunner::class)
class OpalPushRulesTest {
    companion object {
        /**
         * Runs before Robolectric creates MB, so the SDK's base address already points at this
         * server when the app starts.
         */
        @BeforeClass @JvmStatic fun startServer() = OpalTestSupport.startServer()
        @AfterClass @JvmStatic fun stopServer() = server.stop()
    }

    @Test
    fun onlyNewValidCurrentMessagesForTheActiveUserAreShown() {
        // registeredDevice waits until the server knows the device and PushKit reports itself
        // available, so every push below meets a ready SDK.
        val entityId = OpalTestSupport.registeredDevice()
        push("op_id" to "c1", "op_message" to "New")
        // A second push with c1's id; the expected list holds "New" only once, so a repeated id is
        // shown once.
        push("op_id" to "c1", "op_message" to "New")
        // An expiresAt of 1 lies long in the past, so this message is left out of the expected
        // texts.
        push("op_id" to "c2", "op_message" to "Expired", "op_payload" to """{"expiresAt":1}""")
        // "yes" is not a value the SDK accepts for op_inbox, and the expected list shows the whole
        // message is dropped.
        push("op_id" to "c3", "op_message" to "Bad flag", "op_inbox" to "yes")
        // Arrives while no user is logged in, and stays unshown even after that user logs in
        // below.
        push("op_id" to "c4", "op_message" to "For a user not logged in", "op_user" to "enc-6940000001")
        Opal.loginUser("enc-6940000001")
        // Waits for the server's record to change, so the login has taken effect before c5 is
        // pushed.
        await("user logged in") { server.device(entityId).userId == "enc-6940000001" }
        push("op_id" to "c5", "op_message" to "For the user", "op_user" to "enc-6940000001")
        push("op_id" to "c6", "op_message" to "For another user", "op_user" to "enc-6940000002")
        push("op_id" to "c7", "op_message" to "Last")
        await("last message shown") { "Last" in notificationTexts() }
        // Sorting makes the comparison independent of the order in which notifications were
        // posted.
        assertEquals(listOf("For the user", "Last", "New"), notificationTexts().sortedBy { it })
    }
}
