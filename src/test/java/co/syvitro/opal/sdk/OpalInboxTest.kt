/*
 * Checks the inbox's round trip with the server: a message is listed unread, presented and marked
 * read, then deleted. An observer keeps the latest message list and unread count from each update,
 * and each step waits both for the server's record of the message and for the inbox update that
 * follows.
 */
package co.syvitro.opal.sdk

import app.push.DeleteInboxMessageAction
import co.syvitro.opal.sdk.OpalTestSupport.await
import co.syvitro.opal.sdk.OpalTestSupport.server
import co.syvitro.opal.sdk.model.error.OpalError
import co.syvitro.opal.sdk.push.inbox.OpalInbox
import co.syvitro.opal.sdk.push.inbox.OpalInboxObserver
import co.syvitro.opal.sdk.push.model.InboxMessage
import co.syvitro.opal.sdk.util.TBOpalExecutor
import co.syvitro.opal.sdk.util.TBOpalRunnable
import gr.selmetix.mobilebroadband.AppStartRunner
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith

/** Job 20: the inbox lists the server's messages; presenting one marks it read, and delete reaches the server. */
@RunWith(AppStartRunner::class)
class OpalInboxTest {
    companion object {
        @BeforeClass @JvmStatic fun startServer() = OpalTestSupport.startServer()
        @AfterClass @JvmStatic fun stopServer() = server.stop()
    }

    @Test
    fun inboxListsReadsAndDeletesServerMessages() {
        val entityId = OpalTestSupport.registeredDevice()
        server.addInboxMessage("device", entityId, "campaign-1", "Welcome", "Your line is active")
        var messages: List<InboxMessage>? = null
        // Starting at -1 makes the first await fail until at least one update has arrived.
        var unread = -1L
        OpalInbox.subscribeForInbox(object : OpalInboxObserver {
            override fun onInboxUpdate(list: ArrayList<InboxMessage>, unreadCount: Long, error: OpalError?) {
                messages = list
                unread = unreadCount
            }
        })

        OpalInbox.refresh()
        // Both the list size and the unread count must match, since a single update carries both.
        await("message listed") { messages?.size == 1 && unread == 1L }
        val message = messages!![0]
        assertEquals("Welcome", message.title)
        assertFalse(message.isRead)

        OpalInbox.presentInboxMessage(message)
        // The server records the read time on its copy of the message; any positive value counts
        // as read.
        await("read on the server") { server.inboxMessage("device", entityId, "campaign-1").get("readAt").asLong > 0 }
        // After the server's mark, the next inbox update must show zero unread and the message
        // read.
        await("read in the inbox") { unread == 0L && messages!![0].isRead }

        // The app's delete action is run as a TBOpalRunnable on the SDK's executor, as the app
        // runs it.
        TBOpalExecutor.submit(TBOpalRunnable("test", "delete", DeleteInboxMessageAction(messages!![0])))
        await("deleted on the server") { server.inboxMessage("device", entityId, "campaign-1").get("deletedAt").asLong > 0 }
        // The list from the latest update must be empty after the delete.
        await("gone from the inbox") { messages!!.isEmpty() }
    }
}
