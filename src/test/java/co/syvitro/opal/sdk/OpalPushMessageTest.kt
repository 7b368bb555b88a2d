package co.syvitro.opal.sdk

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import co.syvitro.opal.sdk.OpalTestSupport.app
import co.syvitro.opal.sdk.OpalTestSupport.await
import co.syvitro.opal.sdk.fcm.TBOpalFirebaseMessagingService
import co.syvitro.opal.sdk.push.inbox.InboxManager
import co.syvitro.opal.sdk.push.rich.OpalRichPushMessageActivity
import co.syvitro.opal.sdk.util.TBOpalExecutor
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Job 19: a pushed message shows its notification and lands in the inbox; its tap opens the app,
 * or the message's page for a rich message.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, instrumentedPackages = ["co.syvitro.opal.sdk.push.receiver"])
class OpalPushMessageTest {
    @Test
    fun pushedMessageIsShownStoredAndItsTapHandled() {
        val server = OpalTestSupport.start()
        val data = Bundle().apply {
            putString("op_id", "campaign-7")
            putString("op_message", "Your line was upgraded")
            putString("op_inbox", "true")
            putString("op_action_type", "1")
            putString("op_payload", """{"title":"Upgrade","text":"Your line was upgraded","category":0,"createdAt":1765800000,"expiresAt":0}""")
        }
        Robolectric.setupService(TBOpalFirebaseMessagingService::class.java).onMessageReceived(RemoteMessage(data))

        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        await("notification shown") { notifications.allNotifications.size == 1 }
        val stored = TBOpalExecutor.submit<List<String?>> { InboxManager.instance.loadMessages().map { it.title } }!!.get()
        assertEquals(listOf("Upgrade"), stored)
        await("received event") { server.events().any { it.get("action").asString == "+PUSH_CAMPAIGN_RECEIVED" } }

        notifications.allNotifications[0].contentIntent.send()
        await("opened event") { server.events().any { it.get("action").asString == "+PUSH_CAMPAIGN_OPENED" } }
        val opened = server.events().first { it.get("action").asString == "+PUSH_CAMPAIGN_OPENED" }
        assertEquals("campaign-7", opened.get("campaign_id").asString)
        assertEquals("NOTIFICATION_CENTER", opened.getAsJsonObject("extra").get("opal_source").asString)
        assertEquals(app.packageName, shadowOf(app).nextStartedActivity.`package`)

        val rich = Bundle().apply {
            putString("op_id", "campaign-8")
            putString("op_message", "See the new offer")
            putString("op_action_type", "2")
            putString("op_action", "https://offers.example/new")
        }
        Robolectric.setupService(TBOpalFirebaseMessagingService::class.java).onMessageReceived(RemoteMessage(rich))
        await("second notification shown") { notifications.allNotifications.size == 2 }
        notifications.allNotifications.first { it.extras.getString("android.text") == "See the new offer" }.contentIntent.send()
        var started: Intent? = null
        await("rich page opened") { shadowOf(app).nextStartedActivity?.also { started = it } != null }
        assertEquals(OpalRichPushMessageActivity::class.java.name, started!!.component!!.className)
        assertEquals("https://offers.example/new", started!!.getStringExtra("url"))
    }
}
