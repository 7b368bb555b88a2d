/*
 * Tracks which activities are currently started so it can tell when the app comes to the
 * foreground and when it leaves, and reports this through AnalyticsKit. onActivityStarted adds the
 * activity's hash code to a set. When the set goes from empty to one entry while the app is not
 * marked as in background, it logs +APP_OPENED and asks the push kit to fetch its inbox.
 * onActivityStopped removes the hash. Once the set is empty, it marks the app as in background and
 * posts a delayed close runnable on the main looper. Any start before that runnable fires cancels
 * it.
 */
package co.syvitro.opal.sdk.analytics

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.annotation.Keep
import co.syvitro.opal.sdk.kit.TBOpalKit
import co.syvitro.opal.sdk.kit.iface.AnalyticsInterface
import co.syvitro.opal.sdk.kit.iface.PushInterface
import co.syvitro.opal.sdk.util.helper.Logger
import java.util.HashSet

class ActivityLifecycle(val application: Application?): Application.ActivityLifecycleCallbacks {

    @Keep
    companion object {
        val TAG = ActivityLifecycle::class.java.simpleName
        private var instance: ActivityLifecycle? = null
        /**
         * Lazily creates one shared instance; once it exists, the application passed on later
         * calls is ignored.
         */
        fun getInstance(application: Application): ActivityLifecycle {
            if (instance == null) {
                instance = ActivityLifecycle(application)
            }
            return instance!!
        }
    }

    /**
     * Keyed by Activity.hashCode(), so a repeated start for an activity already in the set is
     * ignored, and so is a stop for one that is not in it.
     */
    private val activeActivityHashes = HashSet<Int>()
    private val handler = Handler(Looper.getMainLooper())
    var isRegistered = false
    /**
     * True from the last stop until another activity starts or the close runnable logs
     * +APP_CLOSED; while true, the next first start does not log +APP_OPENED, because the pending
     * close is simply cancelled.
     */
    var isInBackground = false

    /**
     * Runs on the main thread after the delay and re-checks that the set is still empty. If
     * analytics is available it logs +APP_CLOSED, and the session is cleared once that event is
     * handed on; otherwise it clears the session at once.
     */
    private val closeSessionRunnable = object:Runnable {
        override fun run() {
            if(activeActivityHashes.isEmpty()) {
                synchronized(this) {
                    if (AnalyticsKit.getInstance().isAvailable) {
                        AnalyticsKit.getInstance().logAppEvent(AnalyticsInterface.EVENT_CATEGORY_DEFAULT,  "+APP_CLOSED", null)
                        // Clearing the flag lets the next first start log +APP_OPENED again.
                        isInBackground = false
                    } else {
                        AnalyticsKit.getInstance().invalidateSession()
                    }
                }
            }
        }
    }

    override fun onActivityStarted(activity: Activity) {
        Logger.internal().e(TAG, "onActivityStarted ${activity.localClassName}")
        if(activeActivityHashes.contains(activity.hashCode())) {
            return
        }
        activeActivityHashes.add(activity.hashCode())

        // Only the change from zero to one started activity counts as an app open; in a normal
        // switch from A to B, B starts before A stops, so the set holds two entries and nothing is
        // logged.
        if(activeActivityHashes.size == 1) {
            if(!isInBackground) {
                synchronized(this) {
                    Logger.internal().e(TAG, "onActivityStarted is Enabled ${AnalyticsKit.getInstance().isAvailable}")
                    if (AnalyticsKit.getInstance().isAvailable) {
                        AnalyticsKit.getInstance().logAppEvent(AnalyticsInterface.EVENT_CATEGORY_DEFAULT, "+APP_OPENED", null)
                        val pushKit = TBOpalKit.getKitByName("OPAL_PUSH") as PushInterface?
                        pushKit?.fetchInboxInternal()
                    }
                }
            }
        }

        // Cancels a pending close, e.g. the last activity stops and the app returns 500 ms later:
        // no +APP_CLOSED is logged and the session continues.
        handler.removeCallbacks(closeSessionRunnable)
        isInBackground = false
    }
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {
        Logger.internal().e(TAG, "onActivityStopped ${activity.localClassName}")

        if(!activeActivityHashes.contains(activity.hashCode())) {
            return
        }
        // Removing any pending close here means the delay below always counts from the most recent
        // stop that empties the set.
        handler.removeCallbacks(closeSessionRunnable)
        isInBackground = false
        activeActivityHashes.remove(activity.hashCode())

        if(activeActivityHashes.isEmpty()) {
            isInBackground = true
            // The app counts as closed if no activity is started again within two seconds
            handler.postDelayed(closeSessionRunnable, 2000)
        }
    }
    override fun onActivityDestroyed(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}
    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}
}
