package co.syvitro.opal.sdk

import android.app.Application
import co.syvitro.opal.sdk.OpalTestSupport.await
import co.syvitro.opal.sdk.user.DefaultUserCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 18: the SDK starts, registers the device, hands out the default user,
 * its jobs register the messaging token and enable push, and users log in and out. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, instrumentedPackages = ["co.syvitro.opal.sdk.user"])
class OpalStartTest {
    @Test
    fun startRegistersDeviceAndUsersLogInAndOut() {
        val server = OpalTestSupport.start()
        var defaultUser: String? = null
        Opal.getDefaultUser(object : DefaultUserCallback {
            override fun onDefaultUserUpdate(s: String) {
                defaultUser = s
            }
        })
        await("default user") { defaultUser != null }
        val entityId = OpalTestSupport.entityId()!!
        assertEquals(36, defaultUser!!.length)
        assertEquals(entityId, "mbapp" + defaultUser)
        assertNotNull(server.device(entityId).info.get("os_api_level"))
        await("push enabled with a token") { server.device(entityId).pushEnabled && server.device(entityId).pushToken != null }

        Opal.loginUser("306900000001")
        await("user logged in") { server.device(entityId).userId == "306900000001" }
        Opal.logoutUser()
        await("back to the default user") { server.device(entityId).userId == defaultUser }
    }
}
