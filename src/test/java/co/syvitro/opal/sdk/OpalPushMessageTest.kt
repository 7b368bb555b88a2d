/*
 * Checks push delivery under Robolectric: a pushed message shows a notification, is stored in the
 * inbox and reports a received event. Tapping the notification starts the right activity for its
 * action type. The helper pushes a message, waits for its notification and received event, fires
 * the notification's content intent and returns the activity it started. The test covers three
 * action types and one message presented from the inbox instead of tapped.
 */
package co.syvitro.opal.sdk

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.util.Base64
import co.syvitro.opal.sdk.OpalTestSupport.app
import co.syvitro.opal.sdk.OpalTestSupport.await
import co.syvitro.opal.sdk.OpalTestSupport.server
import co.syvitro.opal.sdk.push.inbox.InboxManager
import co.syvitro.opal.sdk.push.inbox.OpalInbox
import co.syvitro.opal.sdk.push.model.InboxMessage
import co.syvitro.opal.sdk.push.rich.OpalRichPushMessageActivity
import co.syvitro.opal.sdk.util.TBOpalExecutor
import gr.selmetix.mobilebroadband.AppStartRunner
import gr.selmetix.mobilebroadband.activity.MainActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/**
 * Job 19: a message pushed to the app shows its notification and lands in the inbox; its tap opens
 * the app, the message's page, or the app's deep link.
 */
@RunWith(AppStartRunner::class)
class OpalPushMessageTest {
    companion object {
        @BeforeClass @JvmStatic fun startServer() = OpalTestSupport.startServer()
        @AfterClass @JvmStatic fun stopServer() = server.stop()
    }

    /**
     * The shadowed notification manager lists every notification posted so far.
     */
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /**
     * Filters the events the test server received by their action name.
     */
    private fun events(action: String) = server.events().filter { it.get("action").asString == action }

    /** Delivers the message as the system does, taps its notification and returns the activity started. */
    private fun pushAndTap(id: String, text: String, actionType: Int, action: String? = null): Intent {
        // The fields are the ones the SDK reads from a push; op_inbox "true" makes the message
        // also land in the inbox, and the payload supplies its title and text.
        OpalTestSupport.push("op_id" to id, "op_message" to text, "op_inbox" to "true", "op_action_type" to actionType.toString(), "op_action" to action,
            "op_payload" to """{"title":"$id","text":"$text","category":0,"createdAt":1765800000,"expiresAt":0}""")
        await("notification of $id") { text in OpalTestSupport.notificationTexts() }
        await("received event of $id") { events("+PUSH_CAMPAIGN_RECEIVED").any { it.get("campaign_id").asString == id } }
        // The notification is matched by its text extra, and sending its content intent stands in
        // for the user's tap.
        notifications.allNotifications.first { it.extras.getString("android.text") == text }.contentIntent.send()
        var started: Intent? = null
        // nextStartedActivity is consumed when read, so it is stored on the first non-null read.
        await("tap on $id handled") { shadowOf(app).nextStartedActivity?.also { started = it } != null }
        return started!!
    }

    @Test
    fun pushedMessageIsShownStoredAndItsTapHandled() {
        OpalTestSupport.registeredDevice()
        // Action type 1 is expected to open MainActivity.
        val opened = pushAndTap("campaign-7", "Your line was upgraded", 1)
        assertEquals(MainActivity::class.java.name, opened.component!!.className)
        // The stored titles are read on the SDK's executor; the payload's title is the campaign
        // id, so the inbox holds exactly this campaign.
        val stored = TBOpalExecutor.submit<List<String?>> { InboxManager.instance.loadMessages().map { it.title } }!!.get()
        assertEquals(listOf("campaign-7"), stored)
        await("opened event") { events("+PUSH_CAMPAIGN_OPENED").isNotEmpty() }
        val event = events("+PUSH_CAMPAIGN_OPENED").single()
        assertEquals("campaign-7", event.get("campaign_id").asString)
        // The opened event records that the tap came from the notification.
        assertEquals("NOTIFICATION_CENTER", event.getAsJsonObject("extra").get("opal_source").asString)

        // Action type 2 is expected to open the SDK's rich-message page with the action's URL as
        // its "url" extra.
        val page = pushAndTap("campaign-8", "See the new offer", 2, "https://offers.example/new")
        assertEquals(OpalRichPushMessageActivity::class.java.name, page.component!!.className)
        assertEquals("https://offers.example/new", page.getStringExtra("url"))

        // The deep link value is URL-safe Base64 without line breaks, the form the link's value
        // parameter carries.
        val inbox = Base64.encodeToString("inbox".toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)
        val link = pushAndTap("campaign-9", "A new message", 4, "https://opal.example/?opal_scheme=OPmbapp&opal_value=$inbox")
        // Action type 4 turns the scheme and the decoded value into the app's inbox deep link,
        // which resolves to MainActivity.
        assertEquals("OPmbapp://deeplink/inbox", link.dataString)
        assertEquals(MainActivity::class.java.name, app.packageManager.resolveActivity(link, 0)!!.activityInfo.name)

        // An action link with an empty value, pushed without a tap, so the message is only
        // reachable through the inbox.
        OpalTestSupport.push("op_id" to "campaign-10", "op_message" to "An empty link", "op_inbox" to "true", "op_action_type" to "4",
            "op_action" to "https://opal.example/?opal_scheme=url&opal_value=", "op_payload" to """{"title":"campaign-10","category":0,"createdAt":1765800000,"expiresAt":0}""")
        val message = { TBOpalExecutor.submit<InboxMessage?> { InboxManager.instance.loadMessages().find { it.title == "campaign-10" } }!!.get() }
        await("campaign-10 in the inbox") { message() != null }
        // Presenting the message from the inbox must still report an opened event for its
        // campaign, even with its empty link value.
        OpalInbox.presentInboxMessage(message()!!)
        await("opened from the inbox") { events("+PUSH_CAMPAIGN_OPENED").any { it.get("campaign_id").asString == "campaign-10" } }
    }
}
