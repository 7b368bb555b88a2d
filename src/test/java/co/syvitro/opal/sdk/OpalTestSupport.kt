/*
 * Shared helpers for the SDK tests. They start OpalServer with the app's key and secret, point the
 * SDK at it through a system property, push messages into the messaging service, read back the
 * notifications and poll the main looper until a condition holds. server is a process-wide
 * lateinit, so startServer must run before anything reads it, which each class's @BeforeClass
 * ensures.
 */
package co.syvitro.opal.sdk

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import co.syvitro.opal.sdk.database.Device
import co.syvitro.opal.sdk.fcm.TBOpalFirebaseMessagingService
import co.syvitro.opal.sdk.push.PushKit
import co.syvitro.opal.sdk.util.helper.TBOpalConfig
import gr.selmetix.mobilebroadband.MB
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.servers.OpalServer
import java.io.File
import java.util.Properties

/**
 * The SDK's jobs from the app's start: [startServer] runs in each class's @BeforeClass, which
 * Robolectric calls before it creates the app (MB from the manifest), so MB's start of the SDK
 * reaches the stand-in server through -Dopal.url.
 */
object OpalTestSupport {
    /**
     * Set only by startServer; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var server: OpalServer
    val app: MB get() = ApplicationProvider.getApplicationContext()

    /** Starts the stand-in server with the app's SDK settings on the given port (0: a free one). */
    fun startServer(port: Int = 0) {
        // The path is relative to the working directory, so the tests must run from the module's
        // root.
        val settings = Properties().apply { File("src/main/assets/opal_sdk.properties").inputStream().use { load(it) } }
        server = OpalServer(settings.getProperty("OP_application_key"), settings.getProperty("OP_application_secret"))
        System.setProperty(TBOpalConfig.BASE_URL_PROPERTY, "http://127.0.0.1:" + server.start(port))
    }

    /** The entity id of the device that MB's start registered, once the server has it and its answer has turned the push feature on. */
    fun registeredDevice(): String {
        // Both must hold: a non-null entity id that the server knows, and PushKit available.
        await("device registered") { Device.entityId?.let { server.device(it) } != null && PushKit.instance.isAvailable }
        // The await above leaves entityId non-null here.
        return Device.entityId!!
    }

    /** Delivers a pushed message with these data to the app's messaging service, as the system does. */
    fun push(vararg data: Pair<String, String?>) {
        // A null value goes into the bundle as a null string, which lets a test send a key with no
        // value.
        val bundle = Bundle().apply { data.forEach { (key, value) -> putString(key, value) } }
        // Each call sets up a new service instance, whose onCreate Robolectric runs first.
        Robolectric.setupService(TBOpalFirebaseMessagingService::class.java).onMessageReceived(RemoteMessage(bundle))
    }

    /** The texts of the notifications shown. */
    fun notificationTexts(): List<String?> =
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.map { it.extras.getString("android.text") }

    /** Runs the main looper (where responses are delivered) until the condition holds (the machine may be busy). */
    fun await(what: String, condition: () -> Boolean) {
        // A 30-second limit; fail throws an AssertionError naming what was awaited.
        val end = System.currentTimeMillis() + 30000
        while (!condition()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for: $what")
            // idle runs the tasks queued on the main looper, and the short sleep leaves time for
            // worker threads to post more.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
