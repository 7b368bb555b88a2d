/*
 * Exercises the data layer from the view models down. Each test gets a fresh Backend on a free
 * port, with its address in system properties, and MB starts anew. The Picasso singleton, the
 * database instance and the current user outlive a test, so stop clears them for the next start to
 * rebuild. Logins go through OTP, with the code read from the backend's outbox, or through a
 * password. Most checks then wait on LiveData and read the stored user back through the DAO.
 */
package gr.selmetix.mobilebroadband

import android.app.NotificationManager
import android.os.Looper
import androidx.lifecycle.LiveData
import app.network.ApiResult
import app.network.TokenRefreshInterceptor
import app.viewmodel.CommunicationViewModel
import app.viewmodel.SessionViewModel
import app.viewmodel.SpeedTestViewModel
import app.viewmodel.StoresViewModel
import com.squareup.picasso.Picasso
import gr.selmetix.common.WApplication
import gr.selmetix.common.configuration.model.Configuration
import gr.selmetix.common.database.WDatabase
import gr.selmetix.common.enums.SpeedTestScheduleStatus
import gr.selmetix.common.model.User
import gr.selmetix.common.model.UserStatus
import gr.selmetix.mobilebroadband.activity.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.servers.Backend

/** The data layer's jobs, from MB's start, against the stand-in backend. */
@RunWith(AppStartRunner::class)
class DataLayerTest {

    companion object {
        /** The stand-in device has Huawei's services (and, under Robolectric, not Google's). */
        @BeforeClass
        @JvmStatic
        fun huaweiDevice() {
            // Set for the whole class, before any app start, and cleared in noHuaweiDevice so
            // later classes run without it.
            System.setProperty("mb.device.hms", "true")
        }

        @AfterClass
        @JvmStatic
        fun noHuaweiDevice() {
            System.clearProperty("mb.device.hms")
        }
    }

    private lateinit var backend: Backend
    /**
     * Read through the current app's component on every use, so a test never holds the graph of an
     * earlier app.
     */
    private val app get() = WApplication.applicationComponent.application
    private val database get() = WApplication.applicationComponent.databaseProvider.get()

    @Before
    fun startBackend() {
        backend = Backend()
        // Port 0 picks a free port; start returns the one bound.
        val url = "http://127.0.0.1:" + backend.start(0)
        System.setProperty("mb.api.url", url)
        System.setProperty("mb.config.url", url)
    }

    @After
    fun stop() {
        backend.stop()
        // MB's start sets these process-wide singletons once per app; each test starts MB anew.
        Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        // Closes the open database before dropping the reference, so the next start opens a new
        // instance.
        WDatabase.INSTANCE?.close()
        WDatabase.INSTANCE = null
        WApplication.currentUser = null
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    private fun await(condition: () -> Boolean) {
        // A 15-second limit; check throws IllegalStateException with "timed out".
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * The default accept skips ApiResult.Empty, so waiting goes past a placeholder value to a real
     * answer; awaitValue { true } takes any non-null value.
     */
    private fun <T> LiveData<T>.awaitValue(accept: (T) -> Boolean = { it !is ApiResult.Empty }): T {
        await { value != null && accept(value!!) }
        return value!!
    }

    private fun storedUser(encryptedMsisdn: String): User? =
        runBlocking { database.userDao().findByEncryptedMsisdnSuspend(encryptedMsisdn) }

    /** The logged-in user of msisdn, once UserHelper has stored it and its status and configuration are loaded. */
    private fun storedCurrentUser(viewModel: SessionViewModel, msisdn: String): User {
        // Requires both the in-memory current user with this msisdn and its stored row, since they
        // are set at different times.
        await { WApplication.currentUser.let { it?.msisdn == msisdn && storedUser(it.encryptedMSISDN) != null } }
        // The dashboard configuration arrives last after a login, so waiting for it means status
        // and configuration have both loaded.
        viewModel.dashboardConfigLiveData.awaitValue()
        return WApplication.currentUser!!
    }

    private fun otpLogin(viewModel: SessionViewModel, msisdn: String): User {
        // Counting first lets the wait see the new message, not one left by an earlier login.
        val sent = backend.outbox.size
        viewModel.setMsisdnValidityFlow(msisdn)
        await { backend.outbox.size > sent }
        // Takes the six digits after "code is" in the latest message naming msisdn, so "code is
        // 123456" gives 123456; the !! fails the test if no code is there.
        val code = Regex("code is (\\d{6})").find(backend.outbox.last { it.contains(msisdn) })!!.groupValues[1]
        viewModel.setMsisdnLoginFlow(msisdn, code, "", false, false)
        return storedCurrentUser(viewModel, msisdn)
    }

    private fun passwordLogin(viewModel: SessionViewModel): User {
        viewModel.login("maria", "secret1")
        // maria's account has the number 6940000001 on the Backend, which is what the wait checks.
        return storedCurrentUser(viewModel, "6940000001")
    }

    @Test
    fun appStartBuildsTheGraphAndStoresThePlaceholderUser() {
        assertTrue(app is MB)
        // The placeholder user is stored in the background after MB's start, so the test polls for
        // it.
        await { runBlocking { database.userDao().findByUsername("AHRG#&YB#FBHILHN") } != null }
        assertNotNull(Picasso.get())
        assertNotNull(MB.hiAnalyticsInstance)
    }

    @Test
    fun otpRequestAndLoginStoreTheUserAndLoadStatusAndConfiguration() {
        val viewModel = SessionViewModel()
        val user = otpLogin(viewModel, "6940000002")

        assertTrue((viewModel.otpLoginLiveData.value as ApiResult.Success).body.displayEmailInputField)

        // OTP logins store loginType 1, while password logins store 0, as checked further down.
        assertEquals(1, storedUser(user.encryptedMSISDN)!!.loginType)
        val status = viewModel.userStatusLiveData.awaitValue() as ApiResult.Success
        assertEquals("GB", status.body.status.basket!!.unitOfMeasurement)
        val config = viewModel.dashboardConfigLiveData.awaitValue() as ApiResult.Success
        assertEquals("7", config.body.version)
        assertEquals("7", runBlocking { database.configurationDao().getByUserId(user.encryptedMSISDN) }!!.id)
    }

    @Test
    fun withNoUserTheDashboardIsTheBundledFreeOne() {
        val viewModel = SessionViewModel()
        viewModel.loadDashboardConfig(null)
        val config = viewModel.dashboardConfigLiveData.awaitValue() as ApiResult.Success
        assertEquals(listOf("mb://speedmaps", "mb://stores"), config.body.getAllItems().map { it.target })
    }

    @Test
    fun aWrongCodeIsAFailureWithTheServersErrorCode() {
        val viewModel = SessionViewModel()
        viewModel.setMsisdnValidityFlow("6940000001")
        viewModel.otpLoginLiveData.awaitValue()
        // A code that cannot match the one sent.
        viewModel.setMsisdnLoginFlow("6940000001", "000000x", "", false, false)
        // The failure surfaces on userStatusLiveData, carrying the HTTP status and the server's
        // own error code.
        val failure = viewModel.userStatusLiveData.awaitValue() as ApiResult.Failure
        assertEquals(400, failure.code)
        assertEquals("14006", failure.error.code)
        // A failed login leaves no current user.
        assertNull(WApplication.currentUser)
    }

    @Test
    fun passwordLoginStoresTheUserWithItsPasswordAndShowsTheCompetitionMessage() {
        val user = passwordLogin(SessionViewModel())
        val stored = storedUser(user.encryptedMSISDN)!!
        assertEquals(0, stored.loginType)
        assertEquals("secret1", stored.password)
        // single() fails if there is no notification or more than one.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertTrue(notification.contentIntent.isImmutable)
    }

    @Test
    fun anExpiredSessionIsRenewedSilentlyForAPasswordUser() {
        val viewModel = SessionViewModel()
        val token = passwordLogin(viewModel).userToken
        // The Backend drops its sessions, so the next call with the old token gets 401.
        backend.expireSessions()

        viewModel.refreshUserStatus()

        assertTrue(viewModel.userStatusLiveData.awaitValue() is ApiResult.Success)
        // Polls until the renewed token is stored, since the stored row is written after the
        // status arrives.
        await { storedUser(WApplication.currentUser!!.encryptedMSISDN)?.userToken != token }
        assertEquals(0, TokenRefreshInterceptor.retryCount)
    }

    @Test
    fun anExpiredSessionLogsAnOtpUserOut() {
        val viewModel = SessionViewModel()
        val user = otpLogin(viewModel, "6940000001")
        backend.expireSessions()

        viewModel.refreshUserStatus()

        assertEquals(401, (viewModel.userStatusLiveData.awaitValue() as ApiResult.Failure).code)
        // The logout starts an activity with REASON -401; 0 would mean the extra is missing.
        assertEquals(-401, shadowOf(app).nextStartedActivity.getIntExtra("REASON", 0))
        assertNull(WApplication.currentUser)
        // The stored row is deleted in the background, after the current user is cleared.
        await { storedUser(user.encryptedMSISDN) == null }
    }

    @Test
    fun storedAccountsComeLatestLoginFirstWithoutThePlaceholder() {
        val viewModel = SessionViewModel()
        passwordLogin(viewModel)
        val last = otpLogin(viewModel, "6940000002")

        val accounts = runBlocking { database.userDao().getAllSuspend() }
        // Newest login first, and the placeholder user is not among the accounts.
        assertEquals(listOf("6940000002", "6940000001"), accounts.map { it.msisdn })
        val hint = database.userDao().getAccountHint()
        // A Room LiveData query runs only while it has an active observer, so an empty observer is
        // attached before waiting.
        hint.observeForever { }
        // The hint is not an ApiResult, so any non-null value is accepted.
        assertEquals(last.msisdn, hint.awaitValue { true }!!.msisdn)
    }

    @Test
    fun logoutDeletesTheUser() {
        val viewModel = SessionViewModel()
        val user = passwordLogin(viewModel)
        // logout needs the activity's navigationManager, so a real MainActivity is built first.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        viewModel.logout(activity.navigationManager!!)

        assertNull(WApplication.currentUser)
        // Logout clears the status as well as the user.
        assertNull(viewModel.userStatusLiveData.value)
        await { storedUser(user.encryptedMSISDN) == null }
    }

    @Test
    fun storesComeNearestFirst() {
        // The position lies in central Athens, and the nearest retailer comes first.
        val stores = StoresViewModel().loadStores(37.976, 23.735).awaitValue() as ApiResult.Success
        assertEquals("Syntagma", stores.body!!.storeRetailers!!.first().area)
    }

    @Test
    fun speedsAroundAPositionComeBack() {
        passwordLogin(SessionViewModel())
        val viewModel = SpeedTestViewModel()
        viewModel.loadSpeeds("37.98", "23.73")
        val speeds = viewModel.speedsLiveData.awaitValue() as ApiResult.Success
        val fiveG = speeds.body!!.technologies!!.first { it.technologyName == "5G" }
        assertTrue(fiveG.areaSupportsTechnology!!)
        // The Backend returns four coordinates for this position.
        assertEquals(4, speeds.body!!.coordinates!!.size)
    }

    @Test
    fun scheduleInfoComesBackForTheUsersSpeedTest() {
        val session = SessionViewModel()
        passwordLogin(session)
        // The id of the first speed test in the logged-in user's status.
        val testId = (session.userStatusLiveData.value as ApiResult.Success<UserStatus>).body.status.speedTests!!.first().testId
        val viewModel = SpeedTestViewModel()
        viewModel.loadScheduleInfo(testId)
        val schedule = viewModel.scheduleInfoLiveData.awaitValue() as ApiResult.Success
        assertEquals(SpeedTestScheduleStatus.NotScheduled, schedule.body!!.status)
        assertEquals(false, schedule.body!!.termsConsent)
    }

    @Test
    fun termsConsentReachesTheServer() {
        val user = passwordLogin(SessionViewModel())
        val viewModel = SpeedTestViewModel()
        // runBlocking because the call suspends; 501 is the test id checked again below.
        runBlocking { viewModel.sendSpeedTestTermsConsent(user, 501) }
        assertTrue(viewModel.speedTestLiveData.value is ApiResult.Success)
        viewModel.loadScheduleInfo(501)
        val schedule = viewModel.scheduleInfoLiveData.awaitValue() as ApiResult.Success
        assertEquals(true, schedule.body!!.termsConsent)
        assertEquals(SpeedTestScheduleStatus.InProgress, schedule.body!!.status)
    }

    @Test
    fun communicationFlagsAreReadAndChanged() {
        val user = passwordLogin(SessionViewModel())
        val viewModel = CommunicationViewModel()
        runBlocking { viewModel.fetchCommunicationStatus(user) }
        val before = (viewModel.communicationStatusLiveData.value as ApiResult.Success).body
        // Pairing the two flags checks both in one assertion: before the change, true and false.
        assertEquals(true to false, before.commWind to before.noCommThirdParty)

        runBlocking { viewModel.updateCommunicationStatus(user, false, true) }
        // Only the update's acknowledgement is checked here; the re-fetch below shows that the new
        // values were stored.
        assertTrue(viewModel.genericResponseLiveData.value is ApiResult.Success)
        runBlocking { viewModel.fetchCommunicationStatus(user) }
        val after = (viewModel.communicationStatusLiveData.value as ApiResult.Success).body
        assertEquals(false to true, after.commWind to after.noCommThirdParty)
    }

    @Test
    fun aNewerConfigurationReplacesTheStoredOne() {
        val dao = database.configurationDao()
        runBlocking {
            dao.update(Configuration("line").apply { id = "1"; content = "root: []" })
            // Same user id with a newer id; the second update replaces the first row rather than
            // adding one.
            dao.update(Configuration("line").apply { id = "2"; content = "root: []" })
        }
        assertEquals("2", runBlocking { dao.getByUserId("line") }!!.id)
    }
}
