package app.deeplink

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.speedtest.check.AboutFragment
import app.speedtest.check.CommunicationSettingsFragment
import app.speedtest.check.InboxFragment
import app.speedtest.check.InfoFragment
import app.speedtest.check.LicensesFragment
import app.speedtest.check.WebViewFragment
import gr.selmetix.mobilebroadband.R
import gr.selmetix.mobilebroadband.activity.MainActivity

/**
 * Moves between the app's screens in the activity that owns fragmentManager. Only the moves that
 * the data layer makes are here; the screens add theirs.
 */
class DeepLinkRouter(private val context: Context?, private val fragmentManager: FragmentManager) {

    /**
     * Back to the start of the app (the walkthrough); with clearStack every screen opened so far
     * is dropped.
     */
    fun openWalkthroughs(clearStack: Boolean) {
        if (clearStack && !fragmentManager.isStateSaved) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }

    /**
     * Opens the screen that a deep link names: <scheme>://deeplink/<value> (push messages) or
     * <scheme>://<value>; "info" takes the bundle and the link's query as its arguments.
     */
    fun handleDeepLink(uri: Uri?, extra: Any?) {
        uri ?: return
        when (valueOf(uri)) {
            valueOf(inboxUri) -> open(InboxFragment(), null)
            valueOf(communicationSettingsUri) -> open(CommunicationSettingsFragment(), null)
            valueOf(librariesUri) -> open(LicensesFragment(), null)
            valueOf(aboutUri) -> open(AboutFragment(), null)
            valueOf(infoUri) -> open(InfoFragment(), Bundle().apply {
                (extra as? Bundle)?.let { putAll(it) }
                uri.queryParameterNames.forEach { putString(it, uri.getQueryParameter(it)) }
            }.takeUnless { it.isEmpty })
        }
    }

    /** A tile's or a row's target: web addresses open as a web page, anything else as a deep link. */
    fun handleLink(target: String?, bundle: Bundle?) {
        if (target.isNullOrBlank()) return
        val uri = Uri.parse(target)
        when (uri.scheme?.lowercase()) {
            "http", "https", "file" -> openWebPage(false, bundle?.getString("text"), target, false)
            else -> handleDeepLink(uri, bundle)
        }
    }

    /** WebViewFragment with the page's title and address; inBrowser hands the address to a browser. */
    fun openWebPage(inBrowser: Boolean, title: String?, url: String?, ignoreBrowsingHistory: Boolean) {
        if (inBrowser) return openUrl(url, null)
        open(WebViewFragment(), Bundle().apply {
            if (title != null) putString("title", title)
            putString("target", url)
            putBoolean("ignoreBrowsingHistory", ignoreBrowsingHistory)
        })
    }

    /** Hands the address to another app (browser, social app). */
    fun openUrl(url: String?, extra: Any?) {
        context?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /** The store's page of a developer's apps. */
    fun openDeveloperPage(context: Context?, developerId: String) {
        context?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=$developerId")))
    }

    /** Adds the screen over the current one in activity_main's container, on the back stack. */
    private fun open(fragment: Fragment, arguments: Bundle?) {
        fragment.arguments = arguments
        val tag = fragment.javaClass.simpleName
        fragmentManager.beginTransaction().add(R.id.container, fragment, tag).addToBackStack(tag).commitAllowingStateLoss()
    }

    companion object {
        const val SCHEME = "OPmbapp"
        @JvmField val inboxUri: Uri = Uri.parse("$SCHEME://deeplink/inbox")
        @JvmField val communicationSettingsUri: Uri = Uri.parse("$SCHEME://deeplink/communication_settings")
        @JvmField val librariesUri: Uri = Uri.parse("$SCHEME://deeplink/libraries")
        @JvmField val aboutUri: Uri = Uri.parse("$SCHEME://deeplink/about")
        @JvmField val infoUri: Uri = Uri.parse("$SCHEME://deeplink/info")
        @JvmField val speedMapsUri: Uri = Uri.parse("$SCHEME://deeplink/speedmaps")
        @JvmField val storesUri: Uri = Uri.parse("$SCHEME://deeplink/stores")

        /** The screen's name in a link: the path after "deeplink", else the host. */
        private fun valueOf(uri: Uri): String? =
            if (uri.host == "deeplink") uri.pathSegments.firstOrNull() else uri.host


        /**
         * Starts MainActivity afresh in a new task, telling it why (extra REASON, e.g. 401 or -401
         * after a forced logout).
         */
        @JvmStatic
        fun restart(context: Context?, reason: Int) {
            context ?: return
            context.startActivity(Intent(context, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                putExtra("REASON", reason)
            })
        }
    }
}
