/*
 * Keeps a periodic WorkManager job that calls TBOpalManager.forceStart, using an interval and a
 * flex window taken from Statics. scheduleJob enqueues the job only when isNotScheduled(TAG)
 * returns true. The REPLACE policy therefore acts only after that check, and an existing schedule
 * keeps its timing. doWork returns success after forceStart returns, so WorkManager does not retry
 * a run.
 */
package co.syvitro.opal.sdk.job

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import co.syvitro.opal.sdk.database.TBOpalManager
import co.syvitro.opal.sdk.util.Statics
import co.syvitro.opal.sdk.util.helper.Logger
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import java.util.concurrent.TimeUnit

class TBOpalDailyStartJob(appContext: Context, workerParams: WorkerParameters) : TBOpalJob(appContext, workerParams) {

    @SuppressWarnings("WeakerAccess")
    companion object {

        @JvmStatic
        var TAG = PREFIX + "daily_start_job"
            private set

        @JvmStatic
        @SuppressWarnings("WeakerAccess")
        var OLD_TAG = OLD_PREFIX + "daily_start_job"
            protected set

        /**
         * Schedules a job if none are scheduled.
         */
        @JvmStatic
        fun scheduleJob() {
            if (isNotScheduled(TAG)) {
                Logger.internal().d(TAG, "scheduleJob()")
                // The interval and the flex are both in milliseconds. The flex is the window at
                // the end of each interval in which WorkManager may start the run.
                val request = PeriodicWorkRequest.Builder(TBOpalDailyStartJob::class.java, Statics.DAILY_START_JOB_INTERVAL.toLong(), TimeUnit.MILLISECONDS, Statics.DAILY_START_JOB_FLEX_INTERVAL.toLong(), TimeUnit.MILLISECONDS)

                    .addTag(TAG).build()
                workManager.enqueueUniquePeriodicWork(TAG, ExistingPeriodicWorkPolicy.REPLACE, request)
            }
        }
    }

    override fun doWork(): ListenableWorker.Result {
        TBOpalManager.getInstance().forceStart()
        return ListenableWorker.Result.success()
    }
}
