/*
 * Checks which inbox messages reach the app: messages for the device always, and messages for a
 * user only while that user is logged in. Three messages are put on the test server, one for the
 * device and two for different users. An observer records the sorted titles on every inbox update,
 * and the test waits for the expected list after a refresh, a login and a logout.
 */
package co.syvitro.opal.sdk

import co.syvitro.opal.sdk.OpalTestSupport.await
import co.syvitro.opal.sdk.OpalTestSupport.server
import co.syvitro.opal.sdk.model.error.OpalError
import co.syvitro.opal.sdk.push.inbox.OpalInbox
import co.syvitro.opal.sdk.push.inbox.OpalInboxObserver
import co.syvitro.opal.sdk.push.model.InboxMessage
import gr.selmetix.mobilebroadband.AppStartRunner
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith

/** The rules of job 20: the inbox holds the device's messages and those of the logged-in user only. */
@RunWith(AppStartRunner::class)
class OpalInboxRulesTest {
    companion object {
        @BeforeClass @JvmStatic fun startServer() = OpalTestSupport.startServer()
        @AfterClass @JvmStatic fun stopServer() = server.stop()
    }

    @Test
    fun inboxListsTheDevicesMessagesAndTheLoggedInUsers() {
        val entityId = OpalTestSupport.registeredDevice()
        server.addInboxMessage("device", entityId, "d1", "For the device", "Your line is active")
        // The user ids are given as the server stores them, and login passes the same value.
        server.addInboxMessage("user", "enc-6940000001", "u1", "For the user", "Your bill is ready")
        // A message for another user must never appear, whichever user is logged in.
        server.addInboxMessage("user", "enc-6940000002", "u2", "For another user", "Your bill is ready")
        var titles: List<String?> = emptyList()
        OpalInbox.subscribeForInbox(object : OpalInboxObserver {
            override fun onInboxUpdate(list: ArrayList<InboxMessage>, unreadCount: Long, error: OpalError?) {
                // Sorting makes the comparison independent of the order the SDK lists messages in;
                // a null title sorts first.
                titles = list.map { it.title }.sortedBy { it }
            }
        })

        OpalInbox.refresh()
        await("the device's message") { titles == listOf("For the device") }
        // Logging in must refresh the inbox on its own, since no refresh call follows.
        Opal.loginUser("enc-6940000001")
        await("and the user's after login") { titles == listOf("For the device", "For the user") }
        // Logging out must drop the user's message again, leaving the device's only.
        Opal.logoutUser()
        await("the device's only after logout") { titles == listOf("For the device") }
    }
}
