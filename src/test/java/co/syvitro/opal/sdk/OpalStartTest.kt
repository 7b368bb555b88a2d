/*
 * Follows the app's start through the SDK. MB's start registers the device, sets MB.defaultUser
 * and schedules WorkManager jobs. The test then drives the app's own login and logout and watches
 * the server's record of the device change user. Every check polls through await, because
 * responses are delivered on the main looper.
 */
package co.syvitro.opal.sdk

import androidx.work.WorkManager
import app.viewmodel.SessionViewModel
import co.syvitro.opal.sdk.OpalTestSupport.app
import co.syvitro.opal.sdk.OpalTestSupport.await
import co.syvitro.opal.sdk.OpalTestSupport.server
import gr.selmetix.common.model.User
import gr.selmetix.mobilebroadband.AppStartRunner
import gr.selmetix.mobilebroadband.MB
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith

/** Job 18: MB's start registers the device and hands MB the default user; the periodic jobs are
 * scheduled, the messaging token reaches the server with push on; the app's login and logout switch the user. */
@RunWith(AppStartRunner::class)
class OpalStartTest {
    companion object {
        @BeforeClass @JvmStatic fun startServer() = OpalTestSupport.startServer()
        @AfterClass @JvmStatic fun stopServer() = server.stop()
    }

    @Test
    fun appStartRegistersDeviceAndUsersLogInAndOut() {
        val entityId = OpalTestSupport.registeredDevice()
        await("default user") { MB.defaultUser != null }
        // The registered entity id is "mbapp" followed by the default user, so a default user of
        // abc gives mbappabc.
        assertEquals(entityId, "mbapp" + MB.defaultUser)
        await("push enabled with a token") { server.device(entityId).pushEnabled && server.device(entityId).pushToken != null }
        // Looking up work by tag relies on AppStartRunner having initialised WorkManager; an empty
        // list means the job was never enqueued.
        for (tag in listOf("OP_JOB_daily_start_job", "OP_JOB_maintenance_job"))
            assertFalse(tag, WorkManager.getInstance(app).getWorkInfosByTag(tag).get().isEmpty())

        // The server records the encrypted number, not msisdn, as the device's user id, as the
        // await below checks.
        val user = User().apply { isSuccess = true; msisdn = "6940000001"; encryptedMSISDN = "enc-6940000001" }
        SessionViewModel.handleLoginSuccess(app, app.userHelper, user, null)
        await("user logged in") { server.device(entityId).userId == "enc-6940000001" }
        app.userHelper.logout(app, 0)
        // Logout does not leave the device without a user; it goes back to MB.defaultUser.
        await("back to the default user") { server.device(entityId).userId == MB.defaultUser }
    }
}
