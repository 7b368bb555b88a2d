/*
 * Collects static helpers used across the app. They cover files in the app's private files
 * directory, Play Services checks, cookie lookup and colour parsing. Others handle analytics
 * logging, a language code kept in shared preferences, small RxJava and numeric utilities, and DAO
 * writes that fall back to update when upsert returns -1.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import app.configuration.ConfigurationDao
import app.configuration.UserDao
import app.text.StringUtils
import co.syvitro.opal.sdk.analytics.OpalAnalytics
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import gr.selmetix.common.configuration.model.Configuration
import gr.selmetix.common.model.GenericLoginResponse
import gr.selmetix.common.model.User
import gr.selmetix.mobilebroadband.MB
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.internal.util.AtomicThrowable
import retrofit2.Response
import java.util.HashMap
import java.util.concurrent.atomic.AtomicInteger

object AppUtils {

@JvmStatic
fun copyRawResourceToFile(context: Context, rawResId: Int, filePath: String) {
    try {
        // use closes both streams even when copying stops midway. A filePath containing a path
        // separator is rejected by openFileOutput, and the existing target file is overwritten.
        context.resources.openRawResource(rawResId).use { input ->
            context.openFileOutput(filePath, Context.MODE_PRIVATE).use { output ->
                val buf = ByteArray(1024)
                var len: Int
                while (input.read(buf).also { len = it } > 0) {
                    output.write(buf, 0, len)
                }
            }
        }
    } catch (e: Exception) {
        // Copy failures are ignored
    }
}

@JvmStatic
fun checkPlayServices(activity: Activity, showDialog: Boolean): Boolean {
    val googleApiAvailability = GoogleApiAvailability.getInstance()
    val resultCode = googleApiAvailability.isGooglePlayServicesAvailable(activity.applicationContext)
    // Returns true only for SUCCESS; a dialog appears only when showDialog is set and the error is
    // one the user can resolve.
    if (resultCode != ConnectionResult.SUCCESS) {
        if (googleApiAvailability.isUserResolvableError(resultCode) && showDialog) {
            googleApiAvailability.getErrorDialog(activity, resultCode, 9000)?.show()
        }
        return false
    }
    return true
}

@JvmStatic
fun getAuthTokenCookie(response: Response<GenericLoginResponse>): String? =
    response.headers().values("Set-Cookie")?.find {
        it.startsWith("auth_token")
    }

@JvmStatic
fun String.colorStateListFromHex(): ColorStateList =
    ColorStateList.valueOf(Color.parseColor(this))

@JvmStatic
fun String.drawableFromHex(): Drawable =
    try {
        ColorDrawable(Color.parseColor(this))
    } catch (e: Exception) {
        ColorDrawable(Color.RED)
    }

@JvmStatic
fun getFilePath(context: Context, fileName: String): String =
    "${context.filesDir}/$fileName"

@JvmStatic
fun logAnalyticsEvent(name: String, event: String, params: HashMap<String, Any>?) {
    var parameterMap = params
    if (parameterMap == null) {
        parameterMap = HashMap()
    }
    // Each sink is guarded separately, so one failing does not stop the next. The parameters reach
    // only OpalAnalytics, and HiAnalytics is used only when no Firebase instance exists.
    try { OpalAnalytics.logEvent(name, event, parameterMap) } catch (e: Exception) {}
    try {
        val fa = MB.firebaseAnalytics
        if (fa != null) {
            fa.logEvent(event, null)
        } else {
            MB.hiAnalyticsInstance?.onEvent(event, null)
        }
    } catch (e: Exception) {}
}

@JvmStatic
fun getCurrentLanguage(context: Context): String =
    context.getSharedPreferences("WIND_MB_PREFERENCES", Context.MODE_PRIVATE)
        .getString("current_language", "1")?.let {
            // A missing or empty value yields "1". A stored "el" or "en" is rewritten as "1" or
            // "2" and returned, so "EN" saves and returns "2"; any other value is returned
            // unchanged.
            if (StringUtils.isEmpty(it)) {
                "1"
            } else {
                when {
                    it.equals("el", ignoreCase = true) -> {
                        saveLanguage(context, "1")
                        "1"
                    }
                    it.equals("en", ignoreCase = true) -> {
                        saveLanguage(context, "2")
                        "2"
                    }
                    else -> it
                }
            }
        } ?: "1"

@JvmStatic
fun saveLanguage(context: Context, code: String) {
    with(
        context.getSharedPreferences("WIND_MB_PREFERENCES", Context.MODE_PRIVATE).edit()
    ) {
        putString("current_language", code)
        commit()
    }
}

@JvmStatic
fun dispatchOnce(target: Observer<*>, counter: AtomicInteger, handler: AtomicThrowable) {
    // Only the call that finds the counter at 0 terminates the observer; every later call only
    // increments it.
    if (counter.getAndIncrement() == 0) handler.tryTerminateConsumer(target)
}

@JvmStatic
fun nextPowerOfTwo(n: Int): Int = 1 shl (32 - Integer.numberOfLeadingZeros(n - 1))

@JvmStatic
fun <T> requireSet(value: T?, type: Class<T>) {
    // Throws IllegalStateException naming the class, for example "java.lang.String must be set"
    // for a null with String::class.java.
    checkNotNull(value) { "${type.canonicalName} must be set" }
}

@JvmStatic
fun Throwable.rethrowIfFatal() {
    // Only these three error kinds are rethrown; any other throwable returns normally for the
    // caller to handle.
    when {
        this is VirtualMachineError -> throw this
        this is ThreadDeath -> throw this
        this is LinkageError -> throw this
    }
}

suspend fun syncConfiguration(dao: ConfigurationDao, configuration: Configuration) {
    // An upsert result of -1 (a row of that user is stored) is followed by an update of it.
    if (dao.upsert(configuration) == -1L) {
        dao.updateConfiguration(configuration)
    }
}

@JvmStatic
fun upsertUser(dao: UserDao, user: User) {
    // This is the blocking counterpart of syncConfiguration: a -1 from upsert is followed by an
    // update of the same user.
    if (dao.upsert(user) == -1L) {
        dao.update(user)
    }
}
}
