/*
 * Provides the shared base for the SDK's WorkManager workers, plus helpers that subclass
 * companions use to schedule, query and cancel work by tag. Every helper goes through the one
 * companion-held workManager. isNotScheduled lets a subclass skip enqueueing while matching work
 * is still pending or running. Tags are built from one of two fixed prefixes.
 */
package co.syvitro.opal.sdk.job

import android.content.Context
import androidx.annotation.Keep
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import co.syvitro.opal.sdk.Opal
import co.syvitro.opal.sdk.util.helper.Logger

abstract class TBOpalJob(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {

    @Keep
    companion object {

        @Keep
        @JvmStatic
        val PREFIX: String = "OP_JOB_"

        @Keep
        @JvmStatic
        val OLD_PREFIX: String = "OPAL_JOB_"

        /**
         * Resolved when the companion is first touched, so Opal.ctx must already return a
         * context by then. Being a var, it can be reassigned.
         */
        @Keep
        @JvmStatic
        var workManager: WorkManager = WorkManager.getInstance(Opal.ctx)

        @JvmStatic
        @Keep
        fun cancelAllWorkByTag(tag: String) {
            workManager.cancelAllWorkByTag(tag)
        }

        @JvmStatic
        @Keep
        fun isNotScheduled(tag: String): Boolean {
            return try {
                var isNotScheduled = true
                // get() blocks the calling thread until WorkManager returns every entry carrying
                // the tag.
                val workInfos: List<WorkInfo> = workManager.getWorkInfosByTag(tag).get()
                for (workInfo in workInfos) {
                    Logger.internal().e("workInfo", workInfo.toString())
                    // Any unfinished entry counts as scheduled. An empty list leaves it true.
                    isNotScheduled = isNotScheduled && workInfo.state.isFinished
                }
                isNotScheduled
            } catch (e: Exception) {
                Logger.internal().e("TBOpalJob", "isNotScheduled()", e)
                true
            }
        }

        @JvmStatic
        val DAILY_START_INITIALIZER_TAG: String = OLD_PREFIX + "daily_start_initializer_job"

        @JvmStatic
        val MAINTENANCE_INITIALIZER_TAG: String = OLD_PREFIX + "maintenance_initializer_job"
    }
}
