/*
 * Exercises the remaining app screens under Robolectric against a local stub backend: About,
 * Licences, a web page, an info page and communication settings. Before each test the stub backend
 * starts and the app's API and config URLs are pointed at it. After each test the process-wide
 * state (Picasso singleton, database, current user) is cleared so the next test starts fresh.
 * Screens are reached either through a new user's full login to the dashboard or by launching
 * MainActivity with a deep link. Small helpers find the top fragment, gather texts, click by id
 * and read the web view's last URL.
 */
package app.speedtest.check

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.adapter.LicenseAdapter
import app.deeplink.DeepLinkRouter
import com.squareup.picasso.Picasso
import gr.selmetix.common.WApplication
import gr.selmetix.common.database.WDatabase
import gr.selmetix.mobilebroadband.AppStartRunner
import gr.selmetix.mobilebroadband.R
import gr.selmetix.mobilebroadband.activity.MainActivity
import java.lang.reflect.Proxy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.servers.Backend

/** Jobs 22-26 from MB and MainActivity: about from its dashboard tile, communication settings from the dashboard's settings, the others by deep link (a push message, a tile's target). */
@RunWith(AppStartRunner::class)
class OtherScreensTest {
    /**
     * Started fresh for each test in startBackend; its outbox holds the messages it sent, which
     * the login reads its code from.
     */
    private lateinit var backend: Backend
    /**
     * Reassigned by open and dashboardTiles; top and click always act on the most recently built
     * activity.
     */
    private lateinit var activity: MainActivity

    @Before
    fun startBackend() {
        backend = Backend()
        // Port 0 lets the backend pick a free port, and the URL is built from the port that start
        // returns.
        val url = "http://127.0.0.1:" + backend.start(0)
        // Both the API and config URLs must be set before any activity is built, because the app
        // reads them when it starts.
        System.setProperty("mb.api.url", url)
        System.setProperty("mb.config.url", url)
    }

    @After
    fun stop() {
        backend.stop()
        // Picasso keeps a static singleton; clearing it by reflection makes the next test build a
        // new one instead of reusing this test's.
        Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        // Closing and nulling the database singleton and the current user makes every test begin
        // logged out with a new database.
        WDatabase.INSTANCE?.close()
        WDatabase.INSTANCE = null
        WApplication.currentUser = null
    }

    /**
     * Polls the condition every 10 ms, idling the main looper each time so results posted from
     * background threads are handled; after 15 seconds check throws IllegalStateException with
     * "timed out".
     */
    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Starts the app with a deep link, as a push message or a tile does, and returns the screen on top. */
    private fun open(link: String): Fragment {
        activity = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()
        return top()
    }

    /**
     * Idling first lets pending fragment transactions commit; the top screen is taken to be the
     * last fragment the manager holds, and an empty list throws.
     */
    private fun top(): Fragment {
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.fragments.last()
    }

    /**
     * Walks the view tree depth first; buttons are TextViews too, so button labels are included,
     * which the info test relies on.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Looks the id up in the top fragment's view; a missing id throws on the null view.
     */
    private fun click(id: Int) = top().requireView().findViewById<View>(id).performClick()

    /**
     * Casts the top fragment to WebViewFragment, so it fails when the top screen is not a web
     * page.
     */
    private fun webTarget() = shadowOf((top() as WebViewFragment).binding.webView).lastLoadedUrl

    /** A new user's way in: walkthrough, login with the code the backend sent, the dashboard's tiles. */
    private fun dashboardTiles(msisdn: String): androidx.recyclerview.widget.RecyclerView {
        // Launching without a deep link starts at the walkthrough, whose actionB leads to login.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        click(R.id.actionB)
        val login = top() as LoginFragment
        login.binding.msisdnInput.setText(msisdn)
        login.binding.buttonBinding.actionB.performClick()
        // Waits for both the backend's message to this number and the code field, which shows only
        // once the code has been requested.
        await { backend.outbox.any { it.contains(msisdn) } && login.binding.codeInput.isShown }
        // Takes the six digits after "code is " from the latest message to this number; with
        // several logins, last picks the newest code.
        login.binding.codeInput.setText(Regex("code is (\\d{6})").find(backend.outbox.last { it.contains(msisdn) })!!.groupValues[1])
        login.binding.buttonBinding.actionB.performClick()
        var list: androidx.recyclerview.widget.RecyclerView? = null
        // The dashboard list sits in HomeFragment's first child fragment; polling stops once its
        // adapter has at least one tile.
        await { list = (top() as? HomeFragment)?.childFragmentManager?.fragments?.firstOrNull()?.view?.findViewById(R.id.dashboardRV); (list?.adapter?.itemCount ?: 0) > 0 }
        // Measuring and laying out creates the child views that getChildAt reads in the tests.
        return list!!.apply { measure(0, 0); layout(0, 0, 1080, 1920) }
    }

    @Test
    fun aboutOpensFromItsTileAndOpensItsPages() {
        // Each tile's mainL view carries its configuration Item as the tag, and the About tile is
        // the one whose target is the about link.
        val tiles = dashboardTiles("6940000001")
        (0 until tiles.childCount).map { tiles.getChildAt(it).findViewById<View>(R.id.mainL) }
            .first { (it.tag as gr.selmetix.common.configuration.model.Item).target == "mb://about" }.performClick()
        val about = top() as AboutFragment
        // The About screen shows the app version text, expected to contain 1.0.2.
        assertTrue(about.aboutBinding.versionText.text.contains("1.0.2"))
        click(R.id.terms)
        // Terms open a bundled asset page in the web view rather than a remote page.
        assertEquals("file:///android_asset/index_el.html", webTarget())
        // Each back pops the web page or licences screen, so the next click again finds its id on
        // About.
        activity.onBackPressed()
        click(R.id.customerSupport)
        assertEquals(activity.getString(R.string.contact_support_url), webTarget())
        activity.onBackPressed()
        click(R.id.acknowledgements)
        assertTrue(top() is LicensesFragment)
        activity.onBackPressed()
        click(R.id.fbIV)
        // The social icon leaves the app; the started activity's data is the configured Facebook
        // URL.
        assertEquals(activity.getString(R.string.social_facebook), shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun licencesListTheAssetAndARowOpensItsLink() {
        // The libraries deep link opens the licences screen directly.
        val licences = open("OPmbapp://deeplink/libraries") as LicensesFragment
        // Layout at 1080x1920 creates the first row's view holder before it is read.
        val list = licences.binding.recyclerView.apply { measure(0, 0); layout(0, 0, 1080, 1920) }
        val first = list.findViewHolderForAdapterPosition(0) as LicenseAdapter.LicenseViewHolder
        assertEquals("Apache License 2.0", first.binding.licenseText.text.toString())
        first.binding.rootLayout.performClick()
        // Tapping a licence row opens its link inside the app's web view.
        assertEquals("https://www.apache.org/licenses/LICENSE-2.0", webTarget())
    }

    @Test
    fun aWebPageShowsLoadingAndErrorRetriesAndGoesBackThroughItsHistory() {
        open("OPmbapp://deeplink/about")
        // A bundle's "text" becomes the page title, as the assertion on the next lines shows.
        activity.navigationManager!!.handleLink("http://127.0.0.1:1/help", Bundle().apply { putString("text", "Help") })
        val page = top() as WebViewFragment
        val web = shadowOf(page.binding.webView)
        assertEquals("Help" to "http://127.0.0.1:1/help", page.binding.title to web.lastLoadedUrl)
        // The WebViewClient callbacks are called directly to drive the loading, error and finished
        // states.
        web.webViewClient.onPageStarted(page.binding.webView, web.lastLoadedUrl, null)
        assertEquals(View.VISIBLE, page.loadingView!!.binding.progressLayout.visibility)
        // A main-page error must switch the loading view to its error layout.
        web.webViewClient.onReceivedError(page.binding.webView, -2, "unreachable", web.lastLoadedUrl)
        await { page.loadingView!!.binding.errorLayout.visibility == View.VISIBLE }
        // Loading a blank page first changes lastLoadedUrl, so the assertion after the retry
        // proves the retry really reloaded the help URL.
        page.binding.webView.loadUrl("about:blank")
        // The retry button is the actionB inside the loading view's action button include.
        page.loadingView!!.binding.actionButton.root.findViewById<View>(R.id.actionB).performClick()
        assertEquals("http://127.0.0.1:1/help", web.lastLoadedUrl)
        web.webViewClient.onPageStarted(page.binding.webView, web.lastLoadedUrl, null)
        web.webViewClient.onPageFinished(page.binding.webView, web.lastLoadedUrl)
        // A finished page hides the whole loading view.
        assertEquals(View.GONE, page.loadingView!!.visibility)
        // An image of the page that fails leaves the page shown.
        val image = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, method, _ ->
            if (method.name == "getUrl") Uri.parse("http://127.0.0.1:1/logo.png") else false } as WebResourceRequest
        // The proxy answers getUrl with the image's URL and false for every other method, so the
        // failing request is not the main frame.
        web.webViewClient.onReceivedError(page.binding.webView, image, object : WebResourceError() {
            override fun getErrorCode() = -2
            override fun getDescription() = "unreachable" })
        shadowOf(Looper.getMainLooper()).idle()
        // Failed subresources must not bring back the error layout, so the loading view stays
        // hidden.
        assertEquals(View.GONE, page.loadingView!!.visibility)

        // Two history entries give the page somewhere to go back to.
        web.pushEntryToHistory("http://127.0.0.1:1/help")
        web.pushEntryToHistory("http://127.0.0.1:1/help/more")
        // The toolbar's navigation button has no id, so it is found as the toolbar's first
        // ImageButton child.
        val back = page.binding.toolbarBinding.toolbar.run { (0 until childCount).map { getChildAt(it) }.first { it is android.widget.ImageButton } }
        back.performClick()
        // With history, the first back tap goes back inside the web view once and keeps the page
        // on top.
        assertEquals(page to 1, top() to web.goBackInvocations)
        back.performClick()
        // The second tap is expected to leave the page and return to About.
        assertTrue(top() is AboutFragment)
    }

    @Test
    fun anInfoPageShowsItsArgumentsAndItsActionOpensTheTarget() {
        open("OPmbapp://deeplink/about")
        // The title and the action target travel in the link's query, the body text in the bundle.
        activity.navigationManager!!.handleLink("OPmbapp://deeplink/info?title=Roaming&action=OPmbapp://deeplink/libraries",
            Bundle().apply { putString("text", "Roaming is included") })
        val info = top() as InfoFragment
        // Both the bundle's text and the continue button's label must appear among the screen's
        // texts.
        assertTrue(texts(info.requireView()).containsAll(listOf("Roaming is included", activity.getString(R.string.cont))))
        // The action button opens the link from the action query parameter, here the licences
        // screen.
        click(R.id.buttonL)
        assertTrue(top() is LicensesFragment)

        // Opened without a title, text or action, the info page shows its error layout instead.
        activity.navigationManager!!.handleDeepLink(DeepLinkRouter.infoUri, null)
        val empty = top() as InfoFragment
        await { empty.loadingView?.binding?.errorLayout?.visibility == View.VISIBLE }
    }

    @Test
    fun communicationSettingsReadAndChangeTheTwoFlags() {
        dashboardTiles("6940000001")
        // The settings entry is reached from the dashboard after a real login, so the flags come
        // from the backend for that user.
        click(R.id.changeCommunicationSettings)
        val settings = top() as CommunicationSettingsFragment
        val view = settings.requireView()
        // Waits for the flags loaded from the backend: this user starts with the first flag on and
        // the second off.
        await { view.findViewById<android.widget.RadioButton>(R.id.windON).isChecked }
        assertTrue(view.findViewById<android.widget.RadioButton>(R.id.thirdOFF).isChecked)
        click(R.id.windOFF)
        click(R.id.thirdON)
        // After both radio groups are flipped, actionB saves the two new values to the backend.
        view.findViewById<View>(R.id.actionB).performClick()
        // The confirmation dialog is found by its canonical class name as the tag, once its view
        // exists.
        await { activity.supportFragmentManager.findFragmentByTag(app.dialog.ActionDialogFragment::class.java.canonicalName)?.view != null }
        val dialog = activity.supportFragmentManager.findFragmentByTag(app.dialog.ActionDialogFragment::class.java.canonicalName)!!
        assertTrue(texts(dialog.requireView()).contains("Your communication preferences were saved."))
        // A new activity reopening settings by deep link must read the saved values back from the
        // backend, not from the previous screen.
        val reopened = open(DeepLinkRouter.communicationSettingsUri.toString()).requireView()
        await { reopened.findViewById<android.widget.RadioButton>(R.id.windOFF).isChecked }
        assertTrue(reopened.findViewById<android.widget.RadioButton>(R.id.thirdON).isChecked)

        // With the backend stopped, loading the settings fails and the screen shows its error
        // layout.
        backend.stop()
        val failed = open(DeepLinkRouter.communicationSettingsUri.toString()) as CommunicationSettingsFragment
        await { failed.loadingView?.binding?.errorLayout?.visibility == View.VISIBLE }
    }
}
