/*
 * Holds two extension helpers. The first checks whether code runs in the app's main process by
 * finding the running entry for the current PID and comparing its name with the process name the
 * package declares. The second counts the decimal digits of an Int.
 */
package co.syvitro.opal.sdk.util

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Process
import androidx.annotation.Keep
import co.syvitro.opal.sdk.util.helper.Logger

@Keep
object Extensions {
    fun Context.isInMainProcess(): Boolean
    {
        val pm = packageManager
        val info: PackageInfo
        try {
            // Any failure to read package info is treated as not being in the main process.
            info = pm.getPackageInfo(this.packageName, PackageManager.GET_SERVICES)
        } catch (t: Exception) {
            Logger.internal().d("Could not get package info for %s", this.packageName)
            return false
        }

        val processName = info.applicationInfo.processName
        val myPid = Process.myPid()
        var myProcess : ActivityManager.RunningAppProcessInfo? = null
        val manager = this.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val processes: List<ActivityManager.RunningAppProcessInfo>?
        try {
            // A SecurityException here, or no running entry for the PID below, also yields false,
            // so callers get false whenever the check cannot be completed.
            processes = manager.runningAppProcesses
        } catch (ignored: SecurityException) {
            Logger.internal().d("Could not get running app processes %d")
            return false
        }

        if (processes != null) {
            for (process in processes) {
                if (myPid == process.pid) {
                    myProcess = process
                    break
                }
            }
        }
        if (myProcess == null) {
            Logger.internal().d("Could not find running process for %d", "$myPid")
            return false
        }

        return myProcess.processName == processName
    }

    fun Int.length(): Int
    {
        // Counts digits with log10 of the absolute value: for 345, log10 is about 2.54, which
        // truncates to 2, plus 1 gives 3; -45 gives 2; zero is special-cased because log10(0) is
        // negative infinity.
        return if (this == 0) 1 else Math.log10(Math.abs(this.toDouble())).toInt() + 1
    }
}
