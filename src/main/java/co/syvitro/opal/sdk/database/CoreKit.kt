package co.syvitro.opal.sdk.database

import androidx.annotation.Keep

import co.syvitro.opal.sdk.io.RequestManager
import co.syvitro.opal.sdk.job.TBOpalAdvertisingIdJob
import co.syvitro.opal.sdk.job.TBOpalDailyStartJob
import co.syvitro.opal.sdk.job.TBOpalFCMRegistrationJob
import co.syvitro.opal.sdk.job.TBOpalJob
import co.syvitro.opal.sdk.job.TBOpalMaintenanceJob
import co.syvitro.opal.sdk.kit.TBOpalKit
import co.syvitro.opal.sdk.preference.PreferenceManager
import co.syvitro.opal.sdk.user.UserManager
import co.syvitro.opal.sdk.util.helper.Logger

import java.beans.PropertyChangeEvent
import java.util.ArrayList

/**
 * Kit responsible for core functionalities of the SDK
 */
class CoreKit private constructor() : TBOpalKit() {

    /**
     * The feature of this Opal Kit
     */
    override val feature: Int
        get() = -1

    /**
     * The name of this Opal Kit
     */
    override val name: String
        get() = "OPAL_CORE"

    /**
     * The version of this Opal Kit
     */
    override val version: String
        get() = "3.2.4-beta05"

    @Keep
    companion object {
        /**
         * Instance singleton
         */
        private var sharedInstance: CoreKit? = null
        private val TAG = CoreKit::class.java.simpleName
        /**
         * Get shared (singleton) instance
         *
         * @return the shared instance
         */
        fun getInstance() : CoreKit? {
            // Created lazily on the first call, and the same instance is returned afterwards.
            if (sharedInstance == null) {
                sharedInstance = CoreKit()
            }
            return sharedInstance
        }

    }

    /**
     * Kit Initialize method
     */
    override fun initialize() {
        // Nothing to do
    }

    /**
     * Whether this kit is currently available
     *
     * @return `true` if it is, `false` otherwise
     */
    override val isAvailable: Boolean
        get() = true

    /**
     * Method called to add jobs to the job creator
     */
    override fun addJobs() {
        // Registers the core jobs under their current tags before the base class handles job
        // registration.
        addKitJob(TBOpalDailyStartJob.TAG, TBOpalDailyStartJob::class.java)
        addKitJob(TBOpalMaintenanceJob.TAG, TBOpalMaintenanceJob::class.java)
        addKitJob(TBOpalAdvertisingIdJob.TAG, TBOpalAdvertisingIdJob::class.java)
        super.addJobs()
    }

    /**
     * Cancels jobs scheduled under old tags
     */
    override fun clearOldJobs() {
        // Cancels work still queued under earlier tags and prefixes, so it does not run alongside
        // the jobs scheduled under current tags.
        TBOpalJob.cancelAllWorkByTag(TBOpalDailyStartJob.OLD_TAG)
        TBOpalJob.cancelAllWorkByTag(TBOpalMaintenanceJob.OLD_TAG)
        TBOpalJob.cancelAllWorkByTag(TBOpalAdvertisingIdJob.OLD_TAG)
        TBOpalJob.cancelAllWorkByTag(TBOpalJob.DAILY_START_INITIALIZER_TAG)
        TBOpalJob.cancelAllWorkByTag(TBOpalJob.MAINTENANCE_INITIALIZER_TAG)
        TBOpalJob.cancelAllWorkByTag(TBOpalJob.PREFIX + "GCM_registration_job")
        TBOpalJob.cancelAllWorkByTag(TBOpalJob.OLD_PREFIX + "GCM_registration_job")
        TBOpalJob.cancelAllWorkByTag(TBOpalJob.PREFIX + "register_for_push_job")
        TBOpalJob.cancelAllWorkByTag(TBOpalJob.OLD_PREFIX + "register_for_push_job")
    }

    /**
     * Schedules the jobs of this kit
     */
    override fun scheduleJobs() {
        Logger.internal().d(TAG, "scheduleJobs")
        TBOpalDailyStartJob.scheduleJob()
        TBOpalMaintenanceJob.scheduleJob()
        TBOpalAdvertisingIdJob.scheduleJob()
        TBOpalFCMRegistrationJob.scheduleJob(false)
    }

    /**
     * Runs database maintenance and, on restart, sends pending data to Opal
     */
    override fun performMaintenance() {
        Logger.internal().d(TAG, "performMaintenance")
        // Database maintenance runs on every call. The steps below run only when restart returns
        // true.
        DatabaseManager.getInstance()!!.runMaintenance()
        // Throws if TBOpalManager has no instance.
        if (TBOpalManager.getInstance().restart()) {
            // The active user is refreshed first, then preferences, pending events and a pending
            // push token are sent in that order.
            UserManager.refreshActiveUser()
            PreferenceManager.getInstance().flushIfAvailable()
            logPendingEvents()
            // A push token is sent only when one is pending.
            val pushToken = MessagingToken.getPending()
            pushToken?.let { RequestManager.getInstance()!!.updatePushTokenInOpal(it) }
        }
    }

    /**
     * Logs all the Events waiting for log from the DB
     */
    private fun logPendingEvents() {
        Logger.internal().d(TAG, "logPendingEvents")
        val events = Event.getPendingEvents()
        // A null or empty list sends nothing.
        if (events != null && !events.isEmpty()) {
            RequestManager.getInstance()!!.logEventsInOpal(events as ArrayList<Event>)
        }
    }

    /**
     * Handle property events broadcasted to this PropertyChangeListener
     *
     * @param evt PropertyChangeEvent received by this listener
     */
    override fun propertyChange(evt: PropertyChangeEvent?) {
        // Nothing to do
    }
}
