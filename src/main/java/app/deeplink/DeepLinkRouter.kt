package app.deeplink

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.speedtest.check.HomeFragment
import app.speedtest.check.LoginFragment
import app.speedtest.check.WalkthroughsFragment
import gr.selmetix.common.WApplication
import gr.selmetix.common.model.SpeedTest
import gr.selmetix.common.model.User
import gr.selmetix.mobilebroadband.MB
import gr.selmetix.mobilebroadband.R
import gr.selmetix.mobilebroadband.activity.MainActivity
import java.io.Serializable

/**
 * Moves between the app's screens in the activity that owns fragmentManager: each screen replaces
 * the one in activity_main's container and is put on the back stack under its class name, the
 * first one too, so that a stack of one entry means "the root screen".
 */
class DeepLinkRouter(private val context: Context?, val fragmentManager: FragmentManager) {

    /** Home (the dashboard); a null user falls back to the current one. */
    fun openHome(user: User?, clearStack: Boolean) {
        // The user is stored under User's canonical class name. With no user at all the bundle
        // stays empty, and open then attaches no arguments.
        val args = Bundle()
        (user ?: WApplication.currentUser)?.let { args.putSerializable(User::class.java.canonicalName, it) }
        open(HomeFragment(), args, clearStack)
    }

    /**
     * Back to the start of the app (the walkthrough); with clearStack every screen opened so far
     * is dropped.
     */
    fun openWalkthroughs(clearStack: Boolean) = open(WalkthroughsFragment(), null, clearStack)

    fun openLogin(clearStack: Boolean) = open(LoginFragment(), null, clearStack)

    /** Login with the stored account of msisdn (an encrypted MSISDN) picked. */
    fun openLoginWithMsisdn(logout: Boolean, msisdn: String?) {
        val args = Bundle()
        if (msisdn != null) args.putString("encryptedMsisdn", msisdn)
        // logout also serves as clearStack, so a logout drops every screen opened so far.
        open(LoginFragment(), args, logout)
    }

    /** Drops every screen above home. */
    fun goHome() {
        // Pops every entry above the topmost one named after HomeFragment and keeps home itself;
        // without such an entry nothing is popped. The call is skipped once the state is saved,
        // because popping then would throw.
        if (!fragmentManager.isStateSaved) fragmentManager.popBackStack(HomeFragment::class.java.name, 0)
    }

    fun resetStack() = goHome()

    /**
     * Opens the screen that uri names: mb://<screen> as the dashboard's targets write it, or
     * <scheme>://deeplink/<screen> as the push SDK builds it. extra is the screen's model.
     */
    fun handleDeepLink(uri: Uri?, extra: Any?) {
        uri ?: return
        if (uri.host == "deeplink") {
            val value = Uri.decode(uri.encodedPath?.trimStart('/') ?: "")
            val query = uri.encodedQuery?.let { "?$it" } ?: ""
            return handleDeepLink(Uri.parse((if (value.contains("://")) value else "mb://$value") + query), extra)
        }
        val args = Bundle()
        // Only a SpeedTest extra is kept here; other extras are ignored everywhere except on the
        // info screen.
        if (extra is SpeedTest) args.putSerializable(SpeedTest::class.java.canonicalName, extra)
        // True when there is no context, so those variants are the default. The other variants are
        // chosen only when isGooglePlayServicesAvailable is false and isHuaweiServicesAvailable is
        // true.
        val gms = context == null || MB.isGooglePlayServicesAvailable(context) || !MB.isHuaweiServicesAvailable(context)
        // Hosts are compared with the companion's URIs. An unknown or missing host opens nothing,
        // and home pops back instead of opening a screen.
        when (uri.host) {
            homeUri.host -> goHome()
            inboxUri.host -> open("app.speedtest.check.InboxFragment", args)
            aboutUri.host -> open("app.speedtest.check.AboutFragment", args)
            librariesUri.host -> open("app.speedtest.check.LicensesFragment", args)
            communicationSettingsUri.host -> open("app.speedtest.check.CommunicationSettingsFragment", args)
            termsUri.host -> open("app.speedtest.check.SpeedTestTermsFragment", args)
            scheduleUri.host -> open("app.speedtest.check.SpeedTestScheduleFragment", args)
            storesUri.host -> open(if (gms) "app.speedtest.check.MapFragment" else "app.speedtest.check.HuaweiMapFragment", args)
            speedMapsUri.host -> open(
                if (gms) "gr.selmetix.mobilebroadband.fragment.SpeedMapFragment"
                else "gr.selmetix.mobilebroadband.fragment.SpeedMapHMSFragment", args)
            infoUri.host -> {
                (extra as? Bundle)?.let { args.putAll(it) }
                for (key in uri.queryParameterNames) args.putString(key, uri.getQueryParameter(key))
                open("app.speedtest.check.InfoFragment", args)
            }
        }
    }

    fun openDeepLink(uri: Uri?, extra: Any?) = handleDeepLink(uri, extra)

    /** The speed test's device check for a day (position, from 1): the Google or Huawei variant by the device's services. */
    fun openDeviceCheck(speedTest: SpeedTest?, position: Int) {
        val args = Bundle()
        // A null speedTest is stored as well, and position is stored as given.
        args.putSerializable(SpeedTest::class.java.canonicalName, speedTest)
        args.putInt("position", position)
        val gms = context == null || MB.isGooglePlayServicesAvailable(context) || !MB.isHuaweiServicesAvailable(context)
        open(if (gms) "app.speedtest.check.SpeedTestDeviceCheckFragment" else "app.speedtest.check.DeviceCheckFragment", args)
    }

    fun openDeeplink(link: String?, extra: Any?) = handleDeepLink(link?.let { Uri.parse(it) }, extra)

    /**
     * A dashboard tile's or a list row's target: a web address opens in the web page screen
     * (titled with the "text" of extra), anything else is a deep link.
     */
    fun handleLink(target: String?, extra: Any?) {
        if (target.isNullOrBlank()) return
        // The scheme is lowercased, so HTTPS links count. A schemeless target such as inbox parses
        // with no host and so opens nothing in handleDeepLink.
        val scheme = Uri.parse(target).scheme?.lowercase()
        if (scheme == "http" || scheme == "https" || scheme == "file") {
            // The title comes from the "text" of a Bundle extra, or is empty.
            openWebPage(false, (extra as? Bundle)?.getString("text") ?: "", target, false)
        } else {
            openDeeplink(target, extra)
        }
    }

    fun handleAction(action: String?, extra: Any?) = handleLink(action, extra)

    /** The web page screen with title and target; clearStack drops the screens opened so far. */
    fun openWebPage(clearStack: Boolean, title: String?, target: String?, ignoreBrowsingHistory: Boolean) {
        val args = Bundle()
        args.putString("title", title)
        args.putString("target", target)
        args.putBoolean("ignoreBrowsingHistory", ignoreBrowsingHistory)
        open("app.speedtest.check.WebViewFragment", args, clearStack)
    }

    fun openWebPage(uri: Uri) = openWebPage(false, "", uri.toString(), false)

    /** Hands url to the app that shows it (a browser, the dialler, a store). */
    fun openUrl(uri: Uri) {
        context?.startActivity(Intent(Intent.ACTION_VIEW, uri).apply {
            // A context that is not an Activity has no task, so the new activity needs
            // FLAG_ACTIVITY_NEW_TASK. Without a context nothing starts.
            if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        })
    }

    fun openUrl(url: String, extra: Any?) = openUrl(Uri.parse(url))

    /** The store's page of the developer id. */
    fun openDeveloperPage(context: Context?, developerId: String) {
        openUrl(Uri.parse("https://play.google.com/store/apps/dev?id=$developerId"))
    }

    private fun open(className: String, args: Bundle?, clearStack: Boolean = false) {
        // Without a context nothing opens, because the class loader comes from it.
        val loader = (context ?: return).classLoader
        open(fragmentManager.fragmentFactory.instantiate(loader, className), args, clearStack)
    }

    private fun open(fragment: Fragment, args: Bundle?, clearStack: Boolean) {
        // Once the state is saved a commit would throw, so the request is dropped rather than
        // deferred.
        if (fragmentManager.isStateSaved) return
        // A null name with POP_BACK_STACK_INCLUSIVE pops the whole stack, the first screen
        // included.
        if (clearStack) fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        // An empty bundle is not attached, so the new fragment's arguments stay null.
        if (args != null && !args.isEmpty) fragment.arguments = args
        // The class name serves as both the fragment's tag and its back-stack name, and goHome
        // relies on this when it pops by HomeFragment's name.
        val name = fragment.javaClass.name
        fragmentManager.beginTransaction()
            .replace(R.id.container, fragment, name)
            .addToBackStack(name)
            .commit()
    }

    companion object {
        @JvmField val homeUri: Uri = Uri.parse("mb://home")
        @JvmField val inboxUri: Uri = Uri.parse("mb://inbox")
        @JvmField val aboutUri: Uri = Uri.parse("mb://about")
        @JvmField val librariesUri: Uri = Uri.parse("mb://libraries")
        @JvmField val communicationSettingsUri: Uri = Uri.parse("mb://communication_settings")
        @JvmField val termsUri: Uri = Uri.parse("mb://speedtest_terms")
        @JvmField val scheduleUri: Uri = Uri.parse("mb://speedtest_schedule")
        @JvmField val storesUri: Uri = Uri.parse("mb://stores")
        @JvmField val speedMapsUri: Uri = Uri.parse("mb://speedmaps")
        @JvmField val infoUri: Uri = Uri.parse("mb://info")

        /** Starts MainActivity afresh from activity (with flags) and closes activity. */
        @JvmStatic
        fun startMainActivity(activity: Activity?, flags: Int) {
            activity ?: return
            activity.startActivity(Intent(activity, MainActivity::class.java).addFlags(flags))
            // finish follows startActivity so that activity does not stay beneath the new
            // MainActivity.
            activity.finish()
        }

        /**
         * Starts MainActivity afresh in a new task, telling it why (extra REASON, e.g. 401 or -401
         * after a forced logout).
         */
        @JvmStatic
        fun restart(context: Context?, reason: Int) {
            context ?: return
            context.startActivity(Intent(context, MainActivity::class.java).apply {
                // CLEAR_TASK together with NEW_TASK removes every activity of the existing task,
                // so MainActivity starts alone.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                putExtra("REASON", reason)
            })
        }
    }
}
