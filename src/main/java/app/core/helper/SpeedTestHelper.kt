/*
 * Answers yes-or-no questions about the device's radio, network and location state. Each method
 * fetches the system service it needs from the application context on every call, so the class
 * keeps no state and its methods can be called in any order. The network checks share the private
 * connectivity helper. The location and mobile-data checks choose an API by SDK level, using the
 * newer call where it exists.
 */
package app.core.helper

import android.content.Context
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager

/**
 * The device's state for the speed test's device check, read from the application's system
 * services (telephony, connectivity, Wi-Fi, location).
 */
class SpeedTestHelper {

    /** Whether the mobile data network's generation ("2G" … "5G") is the test's technology. */
    fun matchesTechnology(context: Context, technology: String?): Boolean {
        val telephony = context.applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // For example, HSPAP maps to 3G and IWLAN to 4G. Any type not listed, NETWORK_TYPE_UNKNOWN
        // included, gives null and therefore a false answer.
        val generation = when (telephony.dataNetworkType) {
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GSM -> "2G"
            TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA,
            TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP,
            TelephonyManager.NETWORK_TYPE_TD_SCDMA -> "3G"
            TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN -> "4G"
            TelephonyManager.NETWORK_TYPE_NR -> "5G"
            else -> null
        }
        // A null generation is false even when technology is null; the comparison ignores case, so
        // "4g" matches.
        return generation != null && generation.equals(technology, ignoreCase = true)
    }

    /** Whether the active network is connected. */
    fun isNetworkConnected(context: Context): Boolean = connectivity(context).activeNetworkInfo?.isConnected == true

    /** Whether the active network is available (it may still be connecting). */
    fun isNetworkAvailable(context: Context): Boolean = connectivity(context).activeNetworkInfo?.isAvailable == true

    /** Whether a Wi-Fi network is connected. */
    fun isWifiConnected(context: Context): Boolean =
        connectivity(context).getNetworkInfo(ConnectivityManager.TYPE_WIFI)?.isConnected == true

    /** Whether Wi-Fi is switched on. */
    fun isWifiEnabled(context: Context): Boolean =
        (context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).isWifiEnabled

    /** Whether location is switched on. */
    fun isLocationEnabled(context: Context): Boolean {
        val location = context.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Before P there is no single location switch, so either the GPS or the network provider
        // being on counts as enabled.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) location.isLocationEnabled
        else location.isProviderEnabled(LocationManager.GPS_PROVIDER) || location.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    /** Whether mobile data is switched on. */
    fun isMobileDataEnabled(context: Context): Boolean {
        val telephony = context.applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Before O it reads the "mobile_data" global setting with 1 as the default, so a missing
        // setting counts as enabled.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) telephony.isDataEnabled
        else Settings.Global.getInt(context.applicationContext.contentResolver, "mobile_data", 1) == 1
    }

    private fun connectivity(context: Context) =
        context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
}
