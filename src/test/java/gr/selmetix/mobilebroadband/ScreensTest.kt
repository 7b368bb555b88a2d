/*
 * Drives MainActivity under Robolectric through its screens against a local Backend HTTP server.
 * Each test starts the activity, clicks real views through the walkthrough, login, home and
 * dashboard fragments, and checks which fragment holds R.id.container, the back-stack count and
 * WApplication.currentUser. All helpers share one ActivityController, which every start call
 * replaces, so activity always means the latest started instance. Asynchronous work (network
 * replies, the disk executor, the backend's SMS outbox) is awaited by polling while idling the
 * main looper. startBackend must run first because it publishes the server's URL through system
 * properties, and stop resets the static state (database, Picasso, current user) that would
 * otherwise carry into the next test.
 */
package gr.selmetix.mobilebroadband

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.adapter.AccountAdapter
import app.adapter.DashboardAdapter
import app.elevation.click.DebouncedClickListener
import app.dialog.ActionDialogFragment
import app.dialog.ImageTransitionDialog
import app.network.ApiResult
import app.speedtest.check.DashboardFragment
import app.speedtest.check.HomeFragment
import app.speedtest.check.InboxFragment
import app.speedtest.check.LoginFragment
import app.speedtest.check.WalkthroughsFragment
import app.util.AppUtils
import app.viewmodel.SessionViewModel
import co.syvitro.opal.sdk.OpalTestSupport
import com.squareup.picasso.Picasso
import gr.selmetix.common.WApplication
import gr.selmetix.common.database.WDatabase
import gr.selmetix.common.model.User
import gr.selmetix.common.model.UserStatus
import gr.selmetix.mobilebroadband.activity.MainActivity
import gr.selmetix.mobilebroadband.view.refresh.PowerRefreshLayout
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.servers.Backend

/** The screens' jobs (start, walkthrough, login, home, dashboard), from MB's start, against the stand-in backend. */
@RunWith(AppStartRunner::class)
class ScreensTest {

    /**
     * JUnit runs this once per class, before any Before method, so the push SDK's server is
     * already up when the first activity is built.
     */
    companion object {
        /** The push SDK's server, before the app starts (it reads the address at its start). */
        @BeforeClass @JvmStatic fun startOpalServer() = OpalTestSupport.startServer()
    }

    /**
     * Recreated for every test; its outbox collects every SMS text the app asked it to send, and
     * sentCode searches that outbox.
     */
    private lateinit var backend: Backend
    /**
     * Assigned by start and replaced on each call; activity is a getter over it, so it always
     * returns the most recently started activity.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()

    @Before
    fun startBackend() {
        // A debounced click reopens clicks 750 ms later, on a looper that a later test no longer has.
        DebouncedClickListener.clickEnabled = true
        backend = Backend()
        // Port 0 lets the server pick a free port, which start returns; the API and config URLs
        // both point at this one server.
        val url = "http://127.0.0.1:" + backend.start(0)
        System.setProperty("mb.api.url", url)
        System.setProperty("mb.config.url", url)
    }

    @After
    fun stop() {
        // The app's disk work (storing a user sets the current one) ends before the next test starts.
        val drained = CountDownLatch(1)
        // The countdown is queued behind disk tasks already submitted, so waiting for it lets that
        // work finish; after five seconds teardown goes on regardless.
        WApplication.applicationComponent.appExecutorsProvider.get().diskExecutor.execute { drained.countDown() }
        drained.await(5, TimeUnit.SECONDS)
        backend.stop()
        // Clears Picasso's static singleton by reflection so the next test's app builds a new
        // instance instead of reusing one made for this test's application.
        Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        // Closing and nulling the static instance makes the next start open a new database, which
        // matters because the file is deleted just below.
        WDatabase.INSTANCE?.close()
        WDatabase.INSTANCE = null
        // The stored users go too: the next start restores the last one in the background.
        RuntimeEnvironment.getApplication().deleteDatabase("wind_mbb.db")
        WApplication.currentUser = null
    }

    /**
     * Polls condition every 10 ms, idling the main looper each round so posted callbacks and
     * LiveData updates run; it throws IllegalStateException with "timed out" after 15 seconds. The
     * condition is checked before idling, so one that is already true returns at once.
     */
    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun start(intent: Intent? = null): MainActivity {
        // setup() takes the activity through create, start, post-create, resume and visible; the
        // extra idle runs whatever the fragments posted during those steps.
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /**
     * The fragment in the main container, which the tests treat as the visible screen.
     */
    private fun screen(): Fragment? = activity.supportFragmentManager.findFragmentById(R.id.container)

    /**
     * The dashboard is a child of HomeFragment found by tag, so this is null on any other screen
     * or before the child is added.
     */
    private fun dashboard(): DashboardFragment? =
        (screen() as? HomeFragment)?.childFragmentManager?.findFragmentByTag("DashboardFragment") as? DashboardFragment

    private fun tiles(): RecyclerView? = dashboard()?.view?.findViewById(R.id.dashboardRV)

    /**
     * Idling after the click lets the fragment transactions and posted work it triggered complete
     * before the next assertion.
     */
    private fun click(view: View) {
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The one-time code in the backend's last SMS (to msisdn, if given). */
    private fun sentCode(msisdn: String = ""): String =
        Regex("code is (\\d{6})").find(backend.outbox.last { it.contains(msisdn) })!!.groupValues[1]

    /** Walkthrough, login with msisdn and the code the backend sent, home. */
    private fun loginThroughTheScreens(msisdn: String) {
        start()
        assertTrue(screen() is WalkthroughsFragment)
        // codeTyped leaves the code typed but unsent; this click submits it.
        click(codeTyped(msisdn).binding.buttonBinding.actionB)
    }

    /** From the walkthrough: the login screen, where msisdn asked for a code and the code the backend sent is typed. */
    private fun codeTyped(msisdn: String): LoginFragment {
        // The walkthrough's action button leads to the login screen.
        click(activity.findViewById(R.id.actionB))
        val login = screen() as LoginFragment
        login.binding.msisdnInput.setText(msisdn)
        // This first submit asks for a code; the SMS and the code field both arrive
        // asynchronously, hence the two awaits that follow.
        click(login.binding.buttonBinding.actionB)
        await { backend.outbox.any { it.contains(msisdn) } }
        // sentCode takes the last outbox message containing msisdn and the six digits after "code
        // is"; it throws if no message matches or the pattern is absent.
        val code = sentCode(msisdn)
        await { login.binding.codeInput.isShown }
        login.binding.codeInput.setText(code)
        return login
    }

    @Test
    fun newUserGoesFromTheWalkthroughThroughLoginToTheDashboardsTiles() {
        loggedIn()
        assertEquals("6940000001", WApplication.currentUser!!.msisdn)
        // After login the back stack holds exactly one entry.
        assertEquals(1, activity.supportFragmentManager.backStackEntryCount)
        // A second start with the user still current opens home directly instead of the
        // walkthrough.
        start()
        assertTrue(screen() is HomeFragment)
    }

    /**
     * With this default number, login asks only for the code, without email, newsletter or terms
     * rows, as the wrong-number test checks.
     */
    private fun loggedIn(msisdn: String = "6940000001"): DashboardFragment {
        loginThroughTheScreens(msisdn)
        awaitTiles()
        return dashboard()!!
    }

    /**
     * Ready once the dashboard's recycler holds at least one tile; a missing fragment, view or
     * adapter counts as zero.
     */
    private fun awaitTiles() = await { (tiles()?.adapter?.itemCount ?: 0) > 0 }

    /** Opens the dashboard's account sheet; its pager lists the accounts, then "add account". */
    private fun accountSheet(dashboard: DashboardFragment): ViewPager2 {
        // thumbIV opens the sheet; the pager is then read from the same dashboard view.
        click(dashboard.requireView().findViewById(R.id.thumbIV))
        return dashboard.requireView().findViewById(R.id.accountsVP)
    }

    /** The sheet's picture at position, its page brought into view. */
    private fun sheetPicture(pager: ViewPager2, position: Int): ImageView {
        // Setting currentItem and idling lets ViewPager2 bind that page; its first child is the
        // internal RecyclerView, whose holder at position must be laid out or the !! throws.
        pager.currentItem = position
        shadowOf(Looper.getMainLooper()).idle()
        return (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.profilePicIV)
    }

    /**
     * The action dialog is looked up under its class's canonical name as tag, and is null while
     * none is shown.
     */
    private fun dialog(): ActionDialogFragment? =
        activity.supportFragmentManager.findFragmentByTag(ActionDialogFragment::class.java.canonicalName) as? ActionDialogFragment

    @Test
    fun aWrongNumberAndAWrongCodeShowTheErrorWhoseButtonBringsTheFormBack() {
        start()
        click(activity.findViewById(R.id.actionB))
        val login = screen() as LoginFragment
        // A fresh start shows only the msisdn field: the email, newsletter and terms rows are
        // hidden.
        assertFalse(login.binding.emailInput.isShown || login.binding.newsletterLayout.isShown || login.binding.termsLayout.isShown)
        login.binding.msisdnInput.setText("2107654321")
        click(login.binding.buttonBinding.actionB)
        // The backend rejects this number; the error text is found by walking every TextView
        // inside the loading view.
        await { texts(login.loadingView).contains("This is not a mobile number of the network.") }
        retryBringsTheFormBack(login)
        // The rejected number stays in the field after retry, so it can be corrected in place.
        assertEquals("2107654321", login.binding.msisdnInput.text.toString())
        login.binding.msisdnInput.setText("6940000001")
        click(login.binding.buttonBinding.actionB)
        await { login.binding.codeInput.isShown }
        assertFalse(login.binding.emailInput.isShown)
        // 000000 is not the code that was sent, so the backend answers with the wrong-code error.
        login.binding.codeInput.setText("000000")
        click(login.binding.buttonBinding.actionB)
        await { texts(login.loadingView).contains("The code is wrong or was already used.") }
        retryBringsTheFormBack(login)
        // After the retry, the real code from the outbox completes the login.
        login.binding.codeInput.setText(sentCode())
        click(login.binding.buttonBinding.actionB)
        awaitTiles()
    }

    /** The error's button reads "try again" and brings the form back. */
    private fun retryBringsTheFormBack(login: LoginFragment) {
        // The error layout is the loading view's binding; its button must read try_again, and
        // clicking it hides the loading view and shows the msisdn field and submit button again.
        val error = login.loadingView!!.binding
        assertEquals(activity.getString(R.string.try_again), error.actionButton.actionB.text.toString())
        click(error.actionButton.actionB)
        assertFalse(login.loadingView!!.isShown)
        assertTrue(login.binding.msisdnInput.isShown && login.binding.buttonBinding.actionB.isShown)
    }

    /**
     * Collects the text of every TextView under view, depth first in child order; null and other
     * views give an empty list.
     */
    private fun texts(view: View?): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun savedAccountsAreOfferedOnTheLoginScreen() {
        loggedIn()
        // Clearing only the current user keeps the stored one in the database, so the next start
        // shows the walkthrough and the login screen offers saved accounts.
        WApplication.currentUser = null
        start()
        click(activity.findViewById(R.id.actionB))
        val login = screen() as LoginFragment
        await { login.adapter != null }
        // Two pages for one stored account; selecting page 1 fills the msisdn field with the
        // stored line.
        assertEquals(2, login.adapter!!.itemCount)
        login.binding.pager.currentItem = 1
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("6940000001", login.binding.msisdnInput.text.toString())
        assertTrue(login.binding.msisdnInput.isShown)
        click(login.binding.buttonBinding.actionB)
        await { login.binding.codeInput.isShown }
        login.binding.codeInput.setText(sentCode())
        click(login.binding.buttonBinding.actionB)
        awaitTiles()
    }

    @Test
    fun intentsLogAStoredUserInFollowADeepLinkAndAForcedLogoutShowsTheExpiredCodeDialog() {
        loggedIn()
        val user = WApplication.currentUser!!
        WApplication.currentUser = null
        // The encrypted_msisdn extra selects the stored user, so the app logs in without the form.
        start(Intent().putExtra("encrypted_msisdn", user.encryptedMSISDN))
        await { screen() is HomeFragment }
        assertEquals(user.msisdn, WApplication.currentUser!!.msisdn)

        // Opening the walkthrough before the ACTION_VIEW deep link shows that the link brings home
        // back while leaving a single back-stack entry.
        activity.navigationManager!!.openWalkthroughs(false)
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("OPmbapp://deeplink/home")))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen() is HomeFragment)
        assertEquals(1, activity.supportFragmentManager.backStackEntryCount)

        // The intent that logout started is read from the application's shadow and replayed into a
        // fresh activity, which must show the dialog of type 24; its yes button closes it and
        // leaves the walkthrough.
        activity.userHelper.logout(activity, -401)
        start(shadowOf(activity.application).nextStartedActivity)
        await { dialog() != null }
        assertEquals(24, dialog()!!.dialogType)
        click(dialog()!!.binding!!.yesButton.root)
        assertNull(dialog())
        assertTrue(screen() is WalkthroughsFragment)
    }

    @Test
    fun theLanguageDialogSwitchesLanguageAndRestarts() {
        val dashboard = loggedIn()
        // Language codes are compared as strings; confirming the dialog of type 19 changes "1" to
        // "2".
        assertEquals("1", AppUtils.getCurrentLanguage(activity))
        click(dashboard.requireView().findViewById(R.id.changeLanguage))
        await { dialog()?.view != null }
        assertEquals(19, dialog()!!.dialogType)
        click(dialog()!!.binding!!.yesButton.root)
        assertEquals("2", AppUtils.getCurrentLanguage(activity))
        // Confirming finishes this activity and starts MainActivity again, read from the
        // activity's shadow.
        assertTrue(activity.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun logoutDeletesTheUserAndOpensTheWalkthrough() {
        val dashboard = loggedIn()
        val user = WApplication.currentUser!!
        click(dashboard.requireView().findViewById(R.id.logout))
        await { screen() is WalkthroughsFragment }
        // The current user is cleared at once, but the stored row is deleted asynchronously, so
        // the DAO lookup is polled; runBlocking calls the suspend query from the test thread.
        assertNull(WApplication.currentUser)
        await { runBlocking { WApplication.applicationComponent.databaseProvider.get().userDao().findByEncryptedMsisdnSuspend(user.encryptedMSISDN) } == null }
        assertEquals(1, activity.supportFragmentManager.backStackEntryCount)
    }

    @Test
    fun theAccountSheetListsTheAccountsAndAddsOne() {
        val dashboard = loggedIn()
        val pager = accountSheet(dashboard)
        // Two pages: the logged-in account and, at position 1, the add-account page, whose picture
        // opens the walkthrough stacked above home, giving two entries.
        assertEquals(2, pager.adapter!!.itemCount)
        click(sheetPicture(pager, 1))
        assertTrue(screen() is WalkthroughsFragment)
        assertEquals(2, activity.supportFragmentManager.backStackEntryCount)
    }

    @Test
    fun theSheetsPictureOfAnotherStoredLineSwitchesToIt() {
        val dashboard = loggedIn()
        // A second stored password user whose msisdn differs from the logged-in line.
        val nikos = User().apply { userName = "nikos"; msisdn = "6940000002"; encryptedMSISDN = "stored-nikos"; password = "secret2"; loginType = User.LOGIN_TYPE_PASSWORD }
        // rebuilt counts onChanged calls on the sheet's adapter; settled idles in rounds of 50 ×
        // 10 ms until a whole round passes without one, and the counter is then reset so only
        // rebuilds after saveUser count.
        var rebuilt = 0
        dashboard.requireView().findViewById<ViewPager2>(R.id.accountsVP).adapter!!
            .registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() { override fun onChanged() { rebuilt++ } })
        // Until the list has not been rebuilt for half a second.
        fun settled() { var last = -1; while (last != rebuilt) { last = rebuilt; repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) } } }
        settled()
        rebuilt = 0
        // The user is stored without a login, so the sheet grows to three pages: two accounts and
        // the add-account page.
        activity.userHelper.saveUser(nikos, false)
        val pager = accountSheet(dashboard)
        await { pager.adapter!!.itemCount == 3 }
        settled()
        // The stored line rebuilds the list from the accounts and from the new account hint, not once more for each earlier load.
        assertTrue(rebuilt <= 2)
        // The stored line's position is read from the adapter's data instead of being assumed.
        val other = (pager.adapter as AccountAdapter).data.indexOfFirst { it.msisdn == nikos.msisdn }
        val picture = sheetPicture(pager, other)
        // The click waits until Picasso has put a bitmap into the picture.
        await { picture.drawable is BitmapDrawable }
        // The picture grows in the dialog, which then switches the line and closes.
        click(picture)
        assertNull(activity.supportFragmentManager.findFragmentByTag(ImageTransitionDialog::class.java.canonicalName))
        val status = ViewModelProvider(activity)[SessionViewModel::class.java].userStatusLiveData
        // The switch is taken as done once the session status reloads successfully with an empty
        // speed-test list.
        await { ((status.value as? ApiResult.Success)?.body as UserStatus?)?.status?.speedTests?.isEmpty() == true }
        assertEquals("nikos", WApplication.currentUser!!.userName)
        // Exactly one account in the sheet is marked active, the switched one.
        assertEquals(listOf(nikos.msisdn), (pager.adapter as AccountAdapter).data.filter { it.isActiveUser }.map { it.msisdn })
    }

    @Test
    fun pullToRefreshLoadsTheStatusAgain() {
        val dashboard = loggedIn()
        val status = ViewModelProvider(activity)[SessionViewModel::class.java].userStatusLiveData
        val before = status.value
        // autoRefresh starts the layout's refresh as if pulled; the identity check against the
        // earlier value detects a new Success even when its content is equal.
        dashboard.requireView().findViewById<PowerRefreshLayout>(R.id.refresh_layout).autoRefresh()
        await { status.value is ApiResult.Success && status.value !== before }
    }

    @Test
    fun aStoredPasswordAccountIsSwitchedToByItsName() {
        start()
        val user = User().apply { userName = "maria"; msisdn = "6940000001"; encryptedMSISDN = "stored-maria"; password = "secret1"; loginType = User.LOGIN_TYPE_PASSWORD }
        // Stored without logging in, then polled until the DAO finds it by username.
        activity.userHelper.saveUser(user, false)
        await { runBlocking { activity.database.userDao().findByUsername("maria") } != null }
        // The extra's capitalised name still selects the lower-case stored username, and the
        // switched user ends with loginType 0.
        start(Intent().putExtra("account_name", "Maria"))
        awaitTiles()
        assertEquals("maria", WApplication.currentUser!!.userName)
        assertEquals(0, WApplication.currentUser!!.loginType)
    }

    @Test
    fun aTileAndTheInboxIconOpenTheirScreensAboveHome() {
        val dashboard = loggedIn()
        val tile = tiles()!!.findViewHolderForAdapterPosition(0) as DashboardAdapter.DashboardViewHolder
        // The first tile targets the inbox URI; clicking it pushes InboxFragment above home,
        // giving two back-stack entries.
        assertEquals("mb://inbox", tile.itemBinding.mainL.item!!.target)
        click(tile.itemBinding.mainL)
        assertTrue(screen() is InboxFragment)
        assertEquals(2, activity.supportFragmentManager.backStackEntryCount)
        // Back pops to home; the tiles and the sheet adapter are awaited before the inbox icon is
        // used.
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen() is HomeFragment)
        awaitTiles()
        await { dashboard.requireView().findViewById<ViewPager2>(R.id.accountsVP).adapter != null }
        click(dashboard.requireView().findViewById(R.id.notifIV))
        assertTrue(screen() is InboxFragment)
    }

    @Test
    fun aNewLineIsAskedForEmailNewsletterAndTermsBeforeItLogsIn() {
        start()
        click(activity.findViewById(R.id.actionB))
        val login = screen() as LoginFragment
        login.binding.msisdnInput.setText("6940000002")
        click(login.binding.buttonBinding.actionB)
        await { login.binding.codeInput.isShown }
        // A line new to login shows the email, newsletter and terms rows together with the code
        // field, plus a resend countdown.
        assertTrue(login.binding.emailInput.isShown && login.binding.newsletterLayout.isShown && login.binding.termsLayout.isShown)
        assertTrue(login.binding.resendText.text.startsWith(activity.getString(R.string.resend_sms_in)))
        val code = sentCode()
        login.binding.codeInput.setText(code)
        login.binding.emailInput.setText("nikos@example.org")
        shadowOf(Looper.getMainLooper()).idle()
        // With code and email typed but no newsletter or terms choice, submit stays disabled;
        // choosing both enables it.
        assertFalse(login.binding.buttonBinding.actionB.isEnabled)
        click(activity.findViewById(R.id.newletterOFF))
        click(activity.findViewById(R.id.termsON))
        assertTrue(login.binding.buttonBinding.actionB.isEnabled)
        click(login.binding.buttonBinding.actionB)
        awaitTiles()
        assertEquals("nikos@example.org", WApplication.currentUser!!.email)
        // A line added from the sheet starts without those rows and, its email known, logs in by code.
        click(sheetPicture(accountSheet(dashboard()!!), 1))
        val added = codeTyped("6940000001")
        assertFalse(added.binding.emailInput.isShown || added.binding.newsletterLayout.isShown || added.binding.termsLayout.isShown)
        click(added.binding.buttonBinding.actionB)
        await { WApplication.currentUser?.msisdn == "6940000001" }
    }
}
