/*
 * Sets up the app process, starting with the stored language: "1" gives Greek and any other value
 * gives English, and it is applied before the base context is attached. onCreate then queues user
 * registration, starts analytics on Google's or Huawei's services, starts the push SDK and loads
 * the last logged-in user. It also configures images, the default font and Places. The companion
 * holds the service checks, the analytics handles that onCreate fills and defaultUser, which
 * onDefaultUserUpdate sets. Both disk-executor tasks run off the main thread, so currentUser is
 * written only when the second task finishes, possibly after onCreate has returned.
 */
package gr.selmetix.mobilebroadband

import android.content.Context
import android.content.res.Configuration
import androidx.multidex.MultiDex
import androidx.room.RoomSQLiteQuery
import androidx.room.util.query
import app.util.AppUtils
import co.syvitro.opal.sdk.Opal
import co.syvitro.opal.sdk.database.TBOpalManager
import co.syvitro.opal.sdk.push.OpalPush
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.libraries.places.api.Places
import com.google.firebase.analytics.FirebaseAnalytics
import com.huawei.hms.analytics.HiAnalytics
import com.huawei.hms.analytics.HiAnalyticsInstance
import com.huawei.hms.analytics.HiAnalyticsTools
import com.huawei.hms.api.HuaweiApiAvailability
import com.squareup.picasso.Picasso
import app.res.UserRegistrationTask
import androidx.room.util.getColumnIndexOrThrow
import gr.selmetix.common.WApplication
import gr.selmetix.common.model.User
import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump
import com.squareup.picasso.OkHttp3Downloader
import java.util.Locale
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

class MB : WApplication() {

    companion object {

        /**
         * Check if this device has Google Play Services installed or not.
         */
        @JvmStatic
        fun isGooglePlayServicesAvailable(context: Context): Boolean {
            // The client library's status code is compared with SUCCESS only, so a missing,
            // outdated or disabled install all count as unavailable.
            val googleApiAvailability = GoogleApiAvailability.getInstance()
            val resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context)
            return resultCode == ConnectionResult.SUCCESS
        }

        /** The push inbox works through Google's messaging, so it is there on a device with Play services. */
        @JvmStatic
        fun isInboxEnabled(context: Context): Boolean = isGooglePlayServicesAvailable(context)

        /** A device with Huawei's services and without Google's has no inbox. */
        @JvmStatic
        fun isInboxDisabled(context: Context): Boolean = !isGooglePlayServicesAvailable(context) && isHuaweiServicesAvailable(context)

        /**
         * Check if this device has Huawei Mobile Services installed or not.
         */
        @JvmStatic
        fun isHuaweiServicesAvailable(context: Context): Boolean {
            val huaweiApiAvailability = HuaweiApiAvailability.getInstance()
            val resultCode = huaweiApiAvailability.isHuaweiMobileServicesAvailable(context)
            // Only an exact SUCCESS result counts as available; any other status returns false.
            return resultCode == ConnectionResult.SUCCESS
        }

        /**
         * For analytics.
         */
        @JvmField
        var firebaseAnalytics: FirebaseAnalytics? = null

        /**
         * Set in onCreate only when Play services are absent and Huawei's are present, so at most
         * one of the two analytics handles is non-null; it stays null if getInstance throws.
         */
        @JvmField
        var hiAnalyticsInstance: HiAnalyticsInstance? = null

        /**
         * Written only by onDefaultUserUpdate; null until that callback first runs.
         */
        @JvmField
        var defaultUser: String? = null
    }

    override fun attachBaseContext(newBase: Context) {
        var context = newBase
        try {
            // The raw stored code goes into languageCode, while only the mapped tag goes into the
            // Locale, for example "1" becomes "el" and "2" or null becomes "en".
            val storedLanguage = AppUtils.getCurrentLanguage(context)
            languageCode = storedLanguage
            val newLanguage = when (storedLanguage) {
                "1" -> "el"
                else -> "en"
            }

            val currentLocale = Locale(newLanguage)
            // Locale.setDefault changes the default for the whole process, not just this context.
            Locale.setDefault(currentLocale)
            val res = context.resources

            // The fallback keeps setLocale working on an empty configuration if the resources
            // return none.
            val configuration: Configuration = res.configuration ?: Configuration()

            val displayMetrics = res.displayMetrics
            configuration.setLocale(currentLocale)
            // The returned context carries the new locale and is what super receives, so app
            // resources resolve in the chosen language.
            context = context.createConfigurationContext(configuration)
            try {
                // Also pushes the locale into the original resources object; a failure here is
                // ignored so the localized context is still attached.
                res.updateConfiguration(configuration, displayMetrics)
            } catch (e: Exception) {
            }
        } catch (e: Exception) {
        }
        // If anything above threw, context is still newBase and the app keeps the device locale.
        super.attachBaseContext(context)

        // Runs after super.attachBaseContext because MultiDex needs the attached base context.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()

        /** Init General */
        appExecutors.diskExecutor.execute(
            UserRegistrationTask(this)
        )

        /** Analytics on GMS or HMS */
        if (isGooglePlayServicesAvailable(this)) {
            try {
                // An exception leaves firebaseAnalytics null, so callers must null-check it.
                firebaseAnalytics = FirebaseAnalytics.getInstance(this)
            } catch (e: Exception) {
            }
        } else if (isHuaweiServicesAvailable(this)) {
            // This branch is reached only when Play services are missing, which keeps Google and
            // Huawei analytics from both starting.
            HiAnalyticsTools.enableLog()
            try {
                hiAnalyticsInstance = HiAnalytics.getInstance(this)
            } catch (e: Exception) {
            }
        }

        /** Start the bundled push and analytics SDK with its settings (assets/opal_sdk.properties) */
        TBOpalManager.init(this)
        // The value this returns is not kept; the companion's defaultUser is set only through
        // onDefaultUserUpdate.
        Opal.getDefaultUser(this)

        OpalPush.openAppOnCampaignDismiss(true)

        /** Handle Locale for App */
        languageCode = AppUtils.getCurrentLanguage(this)

        // Load the most recently logged-in user
        appExecutors.diskExecutor.execute({
            val database = userHelper.database
            // The query has no bind arguments. ORDER BY last_login DESC with LIMIT 1 yields at
            // most the latest login, and in SQLite rows whose last_login is NULL sort last. The !=
            // filter also drops rows with a NULL username.
            val query = RoomSQLiteQuery.acquire(
                "SELECT * FROM user WHERE username != 'AHRG#&YB#FBHILHN' ORDER BY last_login DESC LIMIT 1",
                0
            )
            database.assertNotSuspendingTransaction()
            var user: User? = null
            // Passing false means no cursor copy is made, and null means no cancellation signal.
            val cursor = query(database, query, false, null)
            try {
                // A missing column throws here; finally still closes the cursor and releases the
                // query, and currentUser is left untouched.
                val usernameIndex = getColumnIndexOrThrow(cursor, "username")
                val msisdnIndex = getColumnIndexOrThrow(cursor, "msisdn")
                val encryptedMsisdnIndex = getColumnIndexOrThrow(cursor, "encrypted_msisdn")
                val passwordIndex = getColumnIndexOrThrow(cursor, "password")
                val emailIndex = getColumnIndexOrThrow(cursor, "email")
                val imageIndex = getColumnIndexOrThrow(cursor, "image")
                val lastLoginIndex = getColumnIndexOrThrow(cursor, "last_login")
                val loginTypeIndex = getColumnIndexOrThrow(cursor, "login_type")
                val tokenIndex = getColumnIndexOrThrow(cursor, "token")
                // On an empty result user stays null, and null is then written to currentUser.
                if (cursor.moveToFirst()) {
                    user = User()
                    user.userName = cursor.getString(usernameIndex)
                    user.msisdn = cursor.getString(msisdnIndex)
                    user.encryptedMSISDN = cursor.getString(encryptedMsisdnIndex)
                    user.encryptedPassword = cursor.getString(passwordIndex)
                    user.email = cursor.getString(emailIndex)
                    user.profileImage = cursor.getString(imageIndex)
                    // These nullable columns are checked with isNull first, because getLong and
                    // getInt cannot return null.
                    user.lastLogin = if (cursor.isNull(lastLoginIndex)) null else cursor.getLong(lastLoginIndex)
                    user.loginType = if (cursor.isNull(loginTypeIndex)) null else cursor.getInt(loginTypeIndex)
                    user.userToken = cursor.getString(tokenIndex)
                }
            } finally {
                cursor.close()
                // release returns the query object to Room's pool, so it must not be used after
                // this.
                query.release()
            }
            // Written from the disk thread, not the main thread.
            currentUser = user
        })

        val picasso = Picasso.Builder(this)
            .downloader(OkHttp3Downloader(this))
            .build()

        picasso.setIndicatorsEnabled(false)
        picasso.setLoggingEnabled(false)
        // Picasso throws if a singleton already exists, so this must run once and before any
        // Picasso.get() call creates a default one.
        Picasso.setSingletonInstance(picasso)

        // Sets the default font for inflated views; it takes effect in activities that wrap their
        // context with ViewPumpContextWrapper, as BaseActivity does.
        ViewPump.init(
            ViewPump.builder()
                .addInterceptor(
                    CalligraphyInterceptor(
                        CalligraphyConfig.Builder()
                            .setDefaultFontPath("fonts/averta_regular.otf")
                            .setFontAttrId(R.attr.fontPath)
                            .build()
                    )
                )
                .build()
        )

        /** Init Google Places */
        if (!Places.isInitialized()) {
            // The isInitialized guard keeps a repeat onCreate from initializing twice; the client
            // returned by createClient is discarded.
            Places.initialize(this, "YOUR_PLACES_API_KEY")
            Places.createClient(this)
        }
    }

    override fun onDefaultUserUpdate(userId: String) {
        // Each callback overwrites the previous id.
        defaultUser = userId
    }

    /**
     * setLanguage records the code.
     */
    object AppHelper {

        @JvmStatic
        fun setLanguage(languageIn: String?) {

            // Stores the raw code, including null, without mapping it to a locale tag.
            languageCode = languageIn
        }

        /**
         * Check if this device has Google Play Services installed or not.
         */
        @JvmStatic
        fun isGooglePlayServicesAvailable(context: Context): Boolean {
            // Repeats the companion's check, so it answers the same way.
            val googleApiAvailability = GoogleApiAvailability.getInstance()
            val result = googleApiAvailability.isGooglePlayServicesAvailable(context)
            return result == ConnectionResult.SUCCESS
        }

        /**
         * Check if this device has Huawei Mobile Services installed or not.
         */
        @JvmStatic
        fun isHuaweiServicesAvailable(context: Context): Boolean {
            val huaweiApiAvailability = HuaweiApiAvailability.getInstance()
            val result = huaweiApiAvailability.isHuaweiMobileServicesAvailable(context)
            return result == ConnectionResult.SUCCESS
        }
    }
}
