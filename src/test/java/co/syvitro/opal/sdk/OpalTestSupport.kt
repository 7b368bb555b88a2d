package co.syvitro.opal.sdk

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import co.syvitro.opal.sdk.config.CoreOptionsParser
import co.syvitro.opal.sdk.database.Device
import co.syvitro.opal.sdk.database.TBOpalManager
import co.syvitro.opal.sdk.push.PushKit
import co.syvitro.opal.sdk.util.helper.TBOpalConfig
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import stubs.servers.OpalServer

/**
 * Starts the stand-in server with the app's SDK settings, points the SDK at it and starts the SDK
 * as the app does; the SDK keeps its state in statics, so each job's test class has its own sandbox.
 */
object OpalTestSupport {
    val app: Application get() = ApplicationProvider.getApplicationContext()

    fun start(): OpalServer {
        val options = CoreOptionsParser.loadProperties(app)!!
        val server = OpalServer(options.applicationKey, options.applicationSecret)
        System.setProperty(TBOpalConfig.BASE_URL_PROPERTY, "http://127.0.0.1:" + server.start(0))
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        TBOpalManager.init(app)
        await("device registered") { Device.entityId?.let { server.device(it) } != null && PushKit.instance.isAvailable }
        return server
    }

    fun entityId(): String? = runCatching { TBOpalManager.getInstance().currentApplication.deviceEntityId }.getOrNull()

    /** Runs the main looper (where responses are delivered) until the condition holds. */
    fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!condition()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for: $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
