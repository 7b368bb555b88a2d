/*
 * Registers the device for push messaging in a one-time background job. scheduleJob enqueues
 * unique work under TAG with REPLACE, so each call cancels any pending or running instance and
 * enqueues a new one. doWork then asks the push kit to register.
 */
package co.syvitro.opal.sdk.job

import android.content.Context
import androidx.annotation.Keep
import androidx.work.BackoffPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkerParameters
import co.syvitro.opal.sdk.push.PushKit
import co.syvitro.opal.sdk.util.Statics
import co.syvitro.opal.sdk.util.helper.Logger
import java.util.concurrent.TimeUnit

class TBRegisterForPushInOpalJob(appContext: Context, workerParams: WorkerParameters) :
    TBOpalJob(appContext, workerParams) {

    @Keep
    companion object {

        @JvmStatic
        val TAG = PREFIX + "fcm_register_for_push_job"

        @JvmStatic
        fun scheduleJob() {
            // Backoff starts at EXPONENTIAL_BACKOFF milliseconds and grows exponentially between
            // retries.
            val jobRequest = OneTimeWorkRequest.Builder(TBRegisterForPushInOpalJob::class.java)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, Statics.EXPONENTIAL_BACKOFF.toLong(), TimeUnit.MILLISECONDS)
                .addTag(TAG).build()

            workManager.beginUniqueWork(TAG, ExistingWorkPolicy.REPLACE, jobRequest).enqueue()
        }
    }

    override fun doWork(): ListenableWorker.Result {
        Logger.internal().d(TAG, "doWork()")

        // register to FCM
        PushKit.instance.registerForPushMessaging(false)
        // Success is reported whatever the registration call did, unless it throws.
        return ListenableWorker.Result.success()
    }
}
