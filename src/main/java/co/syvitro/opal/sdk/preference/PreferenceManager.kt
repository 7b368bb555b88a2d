/*
 * Sends pending preferences read from Preferences through RequestManager, either directly or only
 * when CoreKit is available, and queues registration of a preference set as a background task.
 * Callers share one instance held by the companion.
 */
package co.syvitro.opal.sdk.preference

import androidx.annotation.Keep

import co.syvitro.opal.sdk.database.CoreKit
import co.syvitro.opal.sdk.database.Preferences
import co.syvitro.opal.sdk.io.RequestManager
import co.syvitro.opal.sdk.util.TBOpalExecutor
import co.syvitro.opal.sdk.util.TBOpalRunnable
import co.syvitro.opal.sdk.util.helper.Logger

internal class PreferenceManager {

    /**
     * Exceptions from reading or sending are printed and swallowed, so callers never see a
     * failure. Nothing is sent when getPending returns null.
     */
    fun flushPending() {
        try {
            val pendingPreferences = Preferences.getPending()
            if (pendingPreferences != null) {
                RequestManager.getInstance().updatePreferencesInOpal(pendingPreferences)
            }
        } catch (e: Exception) {

            e.printStackTrace()
        }

    }

    fun flushIfAvailable() {
        // The !! makes a null CoreKit instance throw NullPointerException instead of skipping the
        // flush.
        if (!CoreKit.getInstance()!!.isAvailable) {

            return
        }

        flushPending()
    }

    fun registerPreferences(preferences: Set<String>) {
        if (!CoreKit.getInstance()!!.isAvailable) {
            return
        }

        Logger.external().d("Preferences", "Register Preferences")

        try {
            // Registration runs later on the executor, and this method returns before it finishes.
            // A failed submit is only logged.
            TBOpalExecutor.submit(TBOpalRunnable("Preferences", "registerPreferences", RegisterPreferencesAction("Preferences", preferences)))
        } catch (ex: Exception) {
            Logger.external().e("Preferences", "OPAL is not initialized. Please check the OPAL SDK Documentation")
        }
    }

    @Keep
    companion object {

        /**
         * Created when the companion initializes, so getInstance returns this same object.
         */
        private var instance = PreferenceManager()

        fun getInstance(): PreferenceManager {
            if (instance == null) {
                instance = PreferenceManager()
            }
            return instance
        }
    }
}
