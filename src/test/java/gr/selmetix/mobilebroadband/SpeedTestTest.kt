/*
 * Runs the speed-test flow for speed test 501 against local Backend, MeasurementController and
 * MeasurementServer servers, whose ports and the device's traits reach the app through system
 * properties set in start. Before each test the user is logged in through SessionViewModel; UI
 * tests then start MainActivity, open the speed-test screen from the dashboard and wait for a
 * resumed fragment anywhere in the fragment tree. Schedule state is reread through a fresh
 * SpeedTestViewModel, and the worker test drives SpeedTestWorker directly, checking what the
 * controller and server recorded and which notifications were posted. stop clears every listed
 * property and the static singletons so each test starts clean.
 */
package gr.selmetix.mobilebroadband

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.Looper
import android.os.SystemClock
import android.telephony.TelephonyManager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.workDataOf
import app.dialog.ActionDialogFragment
import app.network.ApiResult
import app.speedtest.check.DeviceCheckFragment
import app.speedtest.check.SpeedTestDeviceCheckFragment
import app.speedtest.check.SpeedTestScheduleFragment
import app.speedtest.check.SpeedTestTermsFragment
import app.viewmodel.SessionViewModel
import app.viewmodel.SpeedTestViewModel
import com.squareup.picasso.Picasso
import gr.selmetix.common.WApplication
import gr.selmetix.common.database.WDatabase
import gr.selmetix.common.enums.TestRunStatus
import gr.selmetix.common.model.SpeedTest
import gr.selmetix.mobilebroadband.activity.MainActivity
import gr.selmetix.mobilebroadband.view.TestRunView
import gr.selmetix.mobilebroadband.work.SpeedTestWorker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.servers.Backend
import stubs.servers.MeasurementController
import stubs.servers.MeasurementServer

/**
 * Jobs 27–30: maria's scheduled speed test (501, 4G, in central Athens) from the app's start, on a
 * device with Google's services at the test's position, against the stand-in backend, measurement
 * controller and measurement server.
 */
@RunWith(AppStartRunner::class)
@Config(shadows = [GoogleServicesDevice::class], instrumentedPackages = ["com.google.android.gms.common"])
class SpeedTestTest {

    private lateinit var backend: Backend
    /**
     * Built with the test instance, and JUnit makes a new instance per test, so every test gets
     * fresh servers.
     */
    private val controller = MeasurementController()
    private val measurementServer = MeasurementServer()
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Every property stop clears; the API and config URLs are not listed because start overwrites
     * them each time.
     */
    private val settings = listOf("mb.device.gms", "mb.device.hms", "mb.device.lat", "mb.device.lng", "mb.measurement.controller.url",
        "mb.measurement.server.host", "mb.measurement.server.port", "mb.measurement.server.tls")

    @Before
    fun start() {
        backend = Backend()
        val url = "http://127.0.0.1:" + backend.start(0)
        System.setProperty("mb.api.url", url)
        System.setProperty("mb.config.url", url)
        // The controller URL ends with a slash, as a base URL.
        System.setProperty("mb.measurement.controller.url", "http://127.0.0.1:" + controller.start(0) + "/")
        System.setProperty("mb.measurement.server.host", "127.0.0.1")
        System.setProperty("mb.measurement.server.port", measurementServer.start(0).toString())
        // TLS is off, so the app talks to the measurement server in plain text on the chosen port.
        System.setProperty("mb.measurement.server.tls", "false")
        // The device reports the services flag and a fixed position through these properties; the
        // HMS test swaps the flag.
        System.setProperty("mb.device.gms", "true")
        System.setProperty("mb.device.lat", "37.9795")
        System.setProperty("mb.device.lng", "23.7337")
        // Login is asynchronous; await returns once the current user has a token, so every test
        // starts logged in.
        SessionViewModel().login("maria", "secret1")
        await { WApplication.currentUser?.userToken }
    }

    @After
    fun stop() {
        backend.stop()
        controller.stop()
        measurementServer.stop()
        settings.forEach { System.clearProperty(it) }
        Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        WDatabase.INSTANCE?.close()
        WDatabase.INSTANCE = null
        WApplication.currentUser = null
    }

    /**
     * Returns the first non-null value; the looper is idled before each check, and the wait fails
     * with "timed out" after 20 seconds.
     */
    private fun <T : Any> await(value: () -> T?): T {
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    /**
     * Depth-first list of every fragment, nested children included, because the speed-test screens
     * sit inside other fragments.
     */
    private fun FragmentManager.all(): List<Fragment> = fragments.flatMap { listOf(it) + it.childFragmentManager.all() }

    /**
     * Waits for the first fragment of type F that is resumed, skipping one still being added or
     * held on the back stack.
     */
    private inline fun <reified F : Fragment> FragmentActivity.screen(): F =
        await { supportFragmentManager.all().filterIsInstance<F>().firstOrNull()?.takeIf { it.isResumed } }

    /** The app started for the logged-in user; the dashboard's speed-test icon tapped once the status is in. */
    private fun openSpeedTestFromDashboard(): FragmentActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The speed-test icon is clicked only after a successful user status has arrived and the
        // icon is shown.
        await { ViewModelProvider(activity)[SessionViewModel::class.java].userStatusLiveData.value as? ApiResult.Success }
        await { activity.findViewById<View>(R.id.speedTestsIV)?.takeIf { it.isShown } }
        activity.findViewById<View>(R.id.speedTestsIV).performClick()
        return activity
    }

    /**
     * Sends terms consent for speed test 501 through the view model, so a test can begin past the
     * terms screen.
     */
    private fun acceptTerms() = runBlocking { SpeedTestViewModel().sendSpeedTestTermsConsent(WApplication.currentUser!!, 501) }

    /**
     * A fresh view model on each call, so the schedule is reloaded from the backend instead of
     * coming from earlier LiveData.
     */
    private fun runs() = SpeedTestViewModel().run {
        loadScheduleInfo(501)
        (await { scheduleInfoLiveData.value as? ApiResult.Success }).body!!.testRun!!
    }

    /** The device as the check wants it (permissions, location on, 4G, no Wi-Fi), mobile data as given. */
    private fun device(mobileData: Boolean) {
        // Grants the permissions the check needs, turns location on, sets LTE as the data network
        // type and sets mobile data as given.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLocationEnabled(true)
        val telephony = shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        telephony.setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE)
        telephony.setDataEnabled(mobileData)
    }

    /** A finger's tap, which a disabled view does not take. */
    private fun tap(view: View) {
        // Down and up at the same time and point go through the view's touch handling, where a
        // disabled view consumes the touch without clicking, unlike performClick.
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 1f, 1f, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun job27AcceptingTheTermsOpensTheSchedule() {
        val activity = openSpeedTestFromDashboard()
        val view = activity.screen<SpeedTestTermsFragment>().requireView()
        val button = view.findViewById<TextView>(R.id.actionB)
        // Tapping before the terms are ticked creates no runs.
        tap(button)
        assertEquals(0, runs().size)
        view.findViewById<View>(R.id.termsON).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Ticking the terms turns the button into cont; tapping it opens the schedule with three
        // runs and marks consent on the only speed test in the status.
        assertEquals(app.getString(R.string.cont), button.text.toString())
        tap(button)
        activity.screen<SpeedTestScheduleFragment>()
        assertEquals(3, runs().size)
        val status = ViewModelProvider(activity)[SessionViewModel::class.java].userStatusLiveData.value as ApiResult.Success
        assertEquals(true, status.body.speedTests!!.single().termsConsent)
    }

    @Test
    fun job28TheScheduleShowsTheDaysAndTheirRuns() {
        acceptTerms()
        val schedule = openSpeedTestFromDashboard().screen<SpeedTestScheduleFragment>()
        val rows = await { schedule.requireView().findViewById<ViewGroup>(R.id.runsLayout).takeIf { it.childCount == 3 } }
        val first = rows.getChildAt(0) as TestRunView
        assertEquals(app.getString(R.string.speed_test_schedule_day_one), first.binding!!.dayTitleTV.text.toString())
        assertTrue(first.binding!!.startEnabled)
        val second = (rows.getChildAt(1) as TestRunView).binding!!
        // The second run's status must start with speed_test_available_at up to its first format
        // placeholder, so the formatted time is not compared.
        assertTrue(!second.startEnabled && second.statusText!!.startsWith(app.getString(R.string.speed_test_available_at).substringBefore("%")))
        first.binding!!.startB.actionB.performClick()
        // The device check opened from day one carries position 1.
        assertEquals(1, schedule.requireActivity().screen<SpeedTestDeviceCheckFragment>().position)
    }

    /**
     * Day 1's device check from the schedule on this device: held back (the button rechecks) while
     * failingRow's check fails, then started once mend has put it right.
     */
    private inline fun <reified F : Fragment> deviceCheckHoldsBackThenStarts(failingRow: Int, mend: () -> Unit) {
        acceptTerms()
        val activity = openSpeedTestFromDashboard()
        val rows = await { activity.findViewById<ViewGroup>(R.id.runsLayout)?.takeIf { it.childCount == 3 } }
        (rows.getChildAt(0) as TestRunView).binding!!.startB.actionB.performClick()
        val view = activity.screen<F>().requireView()
        // A check row counts as failing when its action icon is visible.
        val failing = { row: Int -> view.findViewById<View>(row).findViewById<View>(R.id.ivAction).visibility == View.VISIBLE }
        val start = view.findViewById<View>(R.id.saveB).findViewById<TextView>(R.id.actionB)
        // Waits until the given row fails while location passes; takeIf turns false into null so
        // await keeps polling.
        await { (failing(failingRow) && !failing(R.id.myLocation)).takeIf { it } }
        assertEquals(app.getString(R.string.action_recheck), start.text.toString())
        start.performClick()
        val work = WorkManager.getInstance(app)
        // Unfinished work under the unique name SpeedTestWorker; a recheck on a failing device
        // leaves it empty.
        val unfinished = { work.getWorkInfosForUniqueWork("SpeedTestWorker").get().filter { !it.state.isFinished } }
        assertTrue(unfinished().isEmpty())

        mend()
        start.performClick()
        // After mend, a recheck turns the button into action_start, and clicking it queues the
        // work.
        await { start.text.toString().takeIf { it == app.getString(R.string.action_start) } }
        start.performClick()
        // Queued, and on a started WorkManager maybe already running.
        assertTrue(unfinished().single().state in setOf(WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING))
        await { activity.supportFragmentManager.all().filterIsInstance<ActionDialogFragment>().firstOrNull() }
        // Cancelling keeps the queued worker from running on into later tests.
        work.cancelUniqueWork("SpeedTestWorker")
    }

    @Test
    fun job29TheDeviceCheckHoldsBackOnAFailingCheckThenStartsTheTest() {
        device(mobileData = false)
        // Mobile data off fails the network row; turning it on mends it.
        deviceCheckHoldsBackThenStarts<SpeedTestDeviceCheckFragment>(R.id.network) {
            shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setDataEnabled(true)
        }
    }

    @Test
    @Suppress("DEPRECATION")
    fun job29OnAHuaweiDeviceWiFiOnHoldsTheTestBack() {
        // Swapping the gms flag for hms makes the schedule open DeviceCheckFragment, where Wi-Fi
        // on fails the wifi row.
        System.clearProperty("mb.device.gms")
        System.setProperty("mb.device.hms", "true")
        device(mobileData = true)
        val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        wifi.isWifiEnabled = true
        deviceCheckHoldsBackThenStarts<DeviceCheckFragment>(R.id.wifi) { wifi.isWifiEnabled = false }
    }

    @Test
    fun job29ATestAreaWithoutPointsLeavesTheLocationCheckFailing() {
        acceptTerms()
        device(mobileData = true)
        val activity = openSpeedTestFromDashboard()
        val schedule = activity.screen<SpeedTestScheduleFragment>()
        (schedule.requireArguments().getSerializable(SpeedTest::class.java.canonicalName) as SpeedTest).coordinates = arrayListOf()
        val rows = await { schedule.requireView().findViewById<ViewGroup>(R.id.runsLayout).takeIf { it.childCount == 3 } }
        (rows.getChildAt(0) as TestRunView).binding!!.startB.actionB.performClick()
        val view = activity.screen<SpeedTestDeviceCheckFragment>().requireView()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.myLocation).findViewById<View>(R.id.ivAction).visibility)
    }

    /**
     * Input the worker reads: speed test 501, a check id, the username and the day number, with
     * run attempt 0.
     */
    private fun worker(day: Int) = TestListenableWorkerBuilder<SpeedTestWorker>(app).setRunAttemptCount(0).setInputData(workDataOf(
        "SPEED_TEST_ID" to 501L, "CHECK_ID" to "chk-501", "USERNAME" to "maria", "DAY_NUM" to day)).build()

    /** Runs the worker off the main thread (it creates the agent's executor there), while the main looper runs; each turn calls meanwhile. */
    @OptIn(DelicateCoroutinesApi::class, ExperimentalCoroutinesApi::class)
    private fun run(worker: SpeedTestWorker, meanwhile: () -> Unit = {}): ListenableWorker.Result {
        // doWork runs on Dispatchers.Default while await keeps idling the main looper; meanwhile
        // runs on every poll, and getCompleted is called only after isCompleted.
        val run = GlobalScope.async(Dispatchers.Default) { worker.doWork() }
        return await { meanwhile(); if (run.isCompleted) run.getCompleted() else null }
    }

    @Test
    fun job30TheWorkerMeasuresReportsAndNotifiesAndACancelReportsUserCancel() {
        acceptTerms()
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        assertEquals(ListenableWorker.Result.success(), run(worker(1)))
        // Day one sends 20 measurements of 256 KiB download each with a positive upload rate, so
        // the server received 20 × 262,144 = 5,242,880 bytes.
        assertEquals(20, controller.measurements.size)
        assertTrue(controller.measurements.values.all { it.get("download_bytes").asLong == 256L * 1024 && it.get("upload_bps").asLong > 0 })
        assertEquals(20L * 256 * 1024, measurementServer.received.get())
        assertEquals(TestRunStatus.FINISHED, runs()[0].status)
        assertEquals(app.getString(R.string.speed_test_test_notification_in_progress_completed),
            notifications.getNotification(2).extras.getString("android.text"))

        val cancelled = worker(2)
        // Day two is stopped from the poll once the controller holds 22 measurements, two into
        // this run; a total under 40 shows it ended before its full 20, and the run is ABORTED.
        val result = run(cancelled) { if (controller.measurements.size == 22) cancelled.stop(WorkInfo.STOP_REASON_CANCELLED_BY_APP) }
        assertEquals(ListenableWorker.Result.failure(), result)
        assertTrue(controller.measurements.size < 40)
        assertEquals(TestRunStatus.ABORTED, runs()[1].status)
        assertEquals(app.getString(R.string.speed_test_test_notification_in_progress_cancel),
            notifications.getNotification(4).extras.getString("android.text"))
    }
}
