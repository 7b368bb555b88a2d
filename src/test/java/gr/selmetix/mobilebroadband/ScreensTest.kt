package gr.selmetix.mobilebroadband

import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.speedtest.check.DashboardFragment
import app.speedtest.check.HomeFragment
import app.speedtest.check.LoginFragment
import app.speedtest.check.WalkthroughsFragment
import com.squareup.picasso.Picasso
import gr.selmetix.common.WApplication
import gr.selmetix.common.database.WDatabase
import gr.selmetix.mobilebroadband.activity.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.servers.Backend

/** The screens' jobs (start, walkthrough, login, home, dashboard), from MB's start, against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    private lateinit var backend: Backend
    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()

    @Before
    fun startBackend() {
        backend = Backend()
        val url = "http://127.0.0.1:" + backend.start(0)
        System.setProperty("mb.api.url", url)
        System.setProperty("mb.config.url", url)
    }

    @After
    fun stop() {
        backend.stop()
        Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        WDatabase.INSTANCE?.close()
        WDatabase.INSTANCE = null
        WApplication.currentUser = null
    }

    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun start(): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun screen(): Fragment? = activity.supportFragmentManager.findFragmentById(R.id.container)

    private fun dashboard(): DashboardFragment? =
        (screen() as? HomeFragment)?.childFragmentManager?.findFragmentByTag("DashboardFragment") as? DashboardFragment

    private fun tiles(): RecyclerView? = dashboard()?.view?.findViewById(R.id.dashboardRV)

    private fun click(view: View) {
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Walkthrough, login with msisdn and the code the backend sent, home. */
    private fun loginThroughTheScreens(msisdn: String): LoginFragment {
        start()
        assertTrue(screen() is WalkthroughsFragment)
        click(activity.findViewById(R.id.actionB))
        val login = screen() as LoginFragment
        login.binding.codeInput.setText(msisdn)
        click(login.binding.buttonBinding.actionB)
        await { backend.outbox.any { it.contains(msisdn) } }
        val code = Regex("code is (\\d{6})").find(backend.outbox.last { it.contains(msisdn) })!!.groupValues[1]
        await { login.binding.emailInput.isShown }
        login.binding.emailInput.setText(code)
        click(login.binding.buttonBinding.actionB)
        return login
    }

    @Test
    fun newUserGoesFromTheWalkthroughThroughLoginToTheDashboardsTiles() {
        loginThroughTheScreens("6940000001")
        await { (tiles()?.adapter?.itemCount ?: 0) > 0 }
        assertEquals("6940000001", WApplication.currentUser!!.msisdn)
        assertEquals(1, activity.supportFragmentManager.backStackEntryCount)
    }
}
