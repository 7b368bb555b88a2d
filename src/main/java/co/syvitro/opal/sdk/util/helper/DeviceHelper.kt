package co.syvitro.opal.sdk.util.helper

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import android.telephony.TelephonyManager
import android.view.WindowManager
import co.syvitro.opal.sdk.Opal
import java.io.File
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

/**
 * What the SDK reports about the device and the app, read from the system.
 */
object DeviceHelper {
    private val ctx: Context get() = Opal.ctx

    val sdkVersion: String get() = Opal.getVersion()
    val screenDensity: Float get() = ctx.resources.displayMetrics.density
    val screenHeight: Int get() = ctx.resources.displayMetrics.heightPixels
    val screenWidth: Int get() = ctx.resources.displayMetrics.widthPixels
    val applicationName: String get() = ctx.applicationInfo.loadLabel(ctx.packageManager).toString()

    fun getDeviceType(): String = if (ctx.resources.configuration.smallestScreenWidthDp >= 600) "tablet" else "phone"
    fun getDeviceManufacturer(): String = Build.MANUFACTURER
    fun getDeviceModel(): String = Build.MODEL
    fun getNetworkOperator(): String? =
        (ctx.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.networkOperatorName
    fun getCountry(): String = Locale.getDefault().country
    fun getOperatingSystemVersion(): String = Build.VERSION.RELEASE
    fun getLanguage(): String = Locale.getDefault().language
    fun getRegion(): String = TimeZone.getDefault().id
    /** The offset from UTC now, in seconds. */
    fun getUtcOffset(): Long = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000L
    fun getOperatingSystemAPILevel(): Int = Build.VERSION.SDK_INT
    fun isRooted(): Boolean =
        Build.TAGS?.contains("test-keys") == true || listOf("/system/bin/su", "/system/xbin/su").any { File(it).exists() }
    fun getApplicationPackage(): String = ctx.packageName
    fun getApplicationVersion(): String? = ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName
    @Suppress("DEPRECATION")
    fun getApplicationBuild(): Long = ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionCode.toLong()
    @Suppress("DEPRECATION")
    fun getRotation(): Int = (ctx.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.rotation

    fun generateUUID(): String = UUID.randomUUID().toString()

    /** The application key followed by the device's 36-character UUID. */
    fun createEntityId(appKey: String, uuid: String): String = appKey + uuid
}
