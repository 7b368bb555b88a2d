/*
 * Runs a WorkManager job that reads the advertising ID from Google Play services and stores it
 * through TBOpalManager. scheduleJob enqueues one cached request as unique work under TAG with
 * REPLACE, so a new call replaces a still pending run. doWork returns retry on a Play services or
 * I/O failure, when limit-ad-tracking is on, or when storing the ID throws, and the request's
 * exponential backoff spaces out the repeats. It returns success only after setAdvertisingId
 * returns normally.
 */
package co.syvitro.opal.sdk.job

import android.content.Context
import androidx.annotation.Keep
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import co.syvitro.opal.sdk.database.TBOpalManager
import co.syvitro.opal.sdk.util.Statics
import co.syvitro.opal.sdk.util.helper.Logger
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import androidx.work.BackoffPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import java.io.IOException
import java.util.concurrent.TimeUnit

class TBOpalAdvertisingIdJob(appContext: Context, workerParams: WorkerParameters) : TBOpalJob(appContext, workerParams) {

    @Keep
    companion object {

        @JvmStatic
        var TAG = PREFIX + "advertising_id_job"
            private set

        @JvmStatic
        @SuppressWarnings("WeakerAccess")
        var OLD_TAG = OLD_PREFIX + "advertising_id_job"
            private set

        /**
         * This is built lazily by job and then reused for every later scheduleJob call, so the
         * delay and backoff are fixed at first use.
         */
        private var request: OneTimeWorkRequest? = null

        @JvmStatic
        val job: OneTimeWorkRequest
            get() {
                if (request == null) {
                    val builder = OneTimeWorkRequest.Builder(TBOpalAdvertisingIdJob::class.java)
                    // TimeUnit.MILLISECONDS.toMillis returns its argument unchanged, so delay is
                    // ADVERTISING_ID_JOB_DELAY read as milliseconds.
                    val delay = TimeUnit.MILLISECONDS.toMillis(Statics.ADVERTISING_ID_JOB_DELAY.toLong())
                    // This rejects any delay for which the current time plus the delay would pass
                    // Long.MAX_VALUE. The check runs only when the request is first built.
                    if (Long.MAX_VALUE - System.currentTimeMillis() <= delay) {
                        throw IllegalArgumentException("The given initial delay is too large and will cause an overflow!")
                    }
                    builder.setInitialDelay(delay, TimeUnit.MILLISECONDS)
                    // Retries start from EXPONENTIAL_BACKOFF milliseconds and grow exponentially
                    // on each further retry.
                    request = builder.setBackoffCriteria(BackoffPolicy.EXPONENTIAL, Statics.EXPONENTIAL_BACKOFF.toLong(), TimeUnit.MILLISECONDS).addTag(TAG).build()
                }
                return request as OneTimeWorkRequest
            }

        @JvmStatic
        fun scheduleJob() {
            Logger.internal().d(TAG, "scheduleJob()")

            workManager.beginUniqueWork(TAG, ExistingWorkPolicy.REPLACE, job).enqueue()
        }
    }

    override fun doWork(): ListenableWorker.Result {

        Logger.internal().w(TAG, "doWork()")

        val advertisingIdInfo: AdvertisingIdClient.Info

        try {
            advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(applicationContext)
        } catch (e: GooglePlayServicesNotAvailableException) {
            Logger.internal().e(TAG, "GooglePlayServicesNotAvailableException", e)
            return ListenableWorker.Result.retry()
        } catch (e: GooglePlayServicesRepairableException) {
            Logger.internal().e(TAG, "GooglePlayServicesRepairableException", e)

            return ListenableWorker.Result.retry()
        } catch (e: IOException) {
            Logger.internal().e(TAG, "IOException", e)
            return ListenableWorker.Result.retry()
        }

        try {
            // Check for opt out.
            if (advertisingIdInfo.isLimitAdTrackingEnabled) {
                Logger.internal().e(TAG, "Restricted")
                // With limited tracking, the stored ID is left untouched and the job keeps
                // retrying for as long as the user stays opted out.
                return ListenableWorker.Result.retry()
            }

            // The broad catch below also turns any failure inside setAdvertisingId into a retry.
            TBOpalManager.getInstance().setAdvertisingId(advertisingIdInfo.id)
        } catch (e: Exception) {
            Logger.internal().e(TAG, "Exception", e)
            return ListenableWorker.Result.retry()
        }

        return ListenableWorker.Result.success()
    }
}
