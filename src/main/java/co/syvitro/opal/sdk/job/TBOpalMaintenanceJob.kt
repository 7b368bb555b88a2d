/*
 * Runs the core manager's maintenance pass as periodic background work. scheduleJob builds a
 * periodic request that needs a connected network and a battery that is not low. It tags the
 * request and enqueues it as unique work under that same tag. WorkManager then creates this class
 * and calls doWork once per period.
 */
package co.syvitro.opal.sdk.job

import android.content.Context
import androidx.annotation.Keep
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkerParameters
import co.syvitro.opal.sdk.database.TBOpalManager
import co.syvitro.opal.sdk.util.Statics
import co.syvitro.opal.sdk.util.helper.Logger
import java.util.concurrent.TimeUnit

class TBOpalMaintenanceJob(appContext: Context, workerParams: WorkerParameters) :
    TBOpalJob(appContext, workerParams) {

    @Keep
    companion object {

        @JvmStatic
        val TAG = PREFIX + "maintenance_job"

        @JvmStatic
        val OLD_TAG = OLD_PREFIX + "maintenance_job"

        @JvmStatic
        fun scheduleJob() {
            // This is skipped while any unfinished entry carries TAG, so repeated calls do not
            // restart the period. If every entry is finished or none exists, a fresh request is
            // enqueued.
            if (isNotScheduled(TAG)) {
                Logger.internal().d(TAG, "scheduleJob()")

                val builder = Constraints.Builder()
                builder.setRequiredNetworkType(NetworkType.CONNECTED)
                builder.setRequiresBatteryNotLow(true)

                // The interval and flex window are both in milliseconds. WorkManager runs the job
                // somewhere within the last flex span of each interval.
                val jobRequest = PeriodicWorkRequest.Builder(
                    TBOpalMaintenanceJob::class.java,
                    Statics.MAINTENANCE_JOB_INTERVAL.toLong(),
                    TimeUnit.MILLISECONDS,
                    Statics.MAINTENANCE_JOB_FLEX_INTERVAL.toLong(),
                    TimeUnit.MILLISECONDS
                ).setConstraints(builder.build())
                    .addTag(TAG).build()

                workManager.enqueueUniquePeriodicWork(TAG, ExistingPeriodicWorkPolicy.REPLACE, jobRequest)
            }
        }
    }

    override fun doWork(): ListenableWorker.Result {
        TBOpalManager.getInstance().performMaintenance()
        // Success is returned no matter what performMaintenance did, unless it throws.
        return ListenableWorker.Result.success()
    }
}
