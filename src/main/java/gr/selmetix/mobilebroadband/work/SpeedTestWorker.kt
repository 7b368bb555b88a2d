package gr.selmetix.mobilebroadband.work

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ForegroundInfo
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import at.syritec.nettest.android.sdk.MeasurementAgent
import at.syritec.nettest.android.sdk.MeasurementExecutor
import at.syritec.nettest.android.sdk.config.MeasurementAgentConfiguration
import at.syritec.nettest.android.sdk.config.MeasurementServerConfiguration

import gr.selmetix.common.WApplication
import gr.selmetix.common.database.WDatabase
import gr.selmetix.common.io.network.model.misc.StartSpeedTestRequest
import gr.selmetix.common.io.network.model.misc.UpdateSpeedTestStatusRequest
import gr.selmetix.common.model.SpeedTest
import gr.selmetix.common.model.User
import gr.selmetix.mobilebroadband.R
import gr.selmetix.mobilebroadband.activity.MainActivity

import app.di.AppGraph
import app.network.ApiResult
import app.network.ApiService

import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Class responsible to initiate and handle all related to speed test.
 */
class SpeedTestWorker(context: Context, parameters: WorkerParameters) : CoroutineWorker(context, parameters) {

    /**
     * progressStep is 100 / 20 = 5. Twenty measurements run in total, and the in-progress bar
     * climbs 5, 10, … up to 95 before the completed state replaces it.
     */
    companion object {
        /**
         * Progress added to the notification for every finished measurement.
         */
        var progressStep = 100 / 20

        /**
         * Enqueues the unique speed test work for the given [speedTest].
         */
        fun enqueue(context: Context, speedTest: SpeedTest, dayNumber: Int, username: String?) {
            // Build constraints for when the job should run.
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.METERED)
                .setRequiresCharging(false)
                .build()
            // Build the input data of the worker.
            val data = Data.Builder()
                .putLong("SPEED_TEST_ID", speedTest.testId)
                .putString("CHECK_ID", speedTest.checkId)
                .putString("USERNAME", username)
                .putInt("DAY_NUM", dayNumber)
                .build()
            // Unique work with KEEP means a second enqueue is ignored while a pending or running
            // speed test exists. The tag is the same string as the unique work name.
            val workRequest = OneTimeWorkRequestBuilder<SpeedTestWorker>()
                .setConstraints(constraints)
                .addTag(SpeedTestWorker::class.java.simpleName)
                .setInputData(data)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 10000L, TimeUnit.MILLISECONDS)
                .build()
            // Enqueue worker to be run.
            WorkManager.getInstance(context)
                .beginUniqueWork(SpeedTestWorker::class.java.simpleName, ExistingWorkPolicy.KEEP, workRequest)
                .enqueue()
        }
    }

    /**
     * Dagger property for local database interface
     */
    private lateinit var database: WDatabase

    /**
     * Dagger property for an api service interface
     */
    private lateinit var service: ApiService

    private var measurementAgent: MeasurementAgent? = null

    /**
     * Set from the registration callback. It may be null, and the !! uses that follow throw on
     * null.
     */
    var measurementAgentUuid: String? = null

    var measurementExecutor: MeasurementExecutor? = null

    /**
     * Percentage shown in the notification. It is raised by progressStep for each finished
     * measurement after the first run.
     */
    var progress: Int = 0

    /**
     * Number of measurement runs started so far. The callback stops starting new runs once this
     * reaches 20.
     */
    var measurementCount: Int = 0

    private val measurementAgentConfiguration = MeasurementAgentConfiguration(MEASUREMENT_CONTROLLER_URL).apply {
        // The measurement server the agent measures against.
        measurementServerConfiguration = MeasurementServerConfiguration(MEASUREMENT_SERVER_HOST, MEASUREMENT_SERVER_PORT, MEASUREMENT_SERVER_TLS)
    }

    /**
     * Public because the registration callback reposts the in-progress notification (id 1) through
     * it.
     */
    val notificationManager = (context.getSystemService(Context.NOTIFICATION_SERVICE)) as NotificationManager

    /**
     * [CoroutineWorker] override for worker's doWork logic function
     */
    override suspend fun doWork(): Result {
        // Get injected dependencies.
        val appComponent = WApplication.applicationComponent
        // These must be set before updateStatus is called, including from the registration
        // callback.
        database = appComponent.databaseProvider.get()
        service = appComponent.serviceProvider.get()

        // Get user given params.
        val speedTestId = inputData.getLong("SPEED_TEST_ID", Long.MIN_VALUE)
        // A missing check id or username fails silently, because there is no username to address a
        // notification to yet.
        val checkId = inputData.getString("CHECK_ID") ?: return Result.failure()
        // Int.MIN_VALUE and Long.MIN_VALUE are "missing" markers, checked in the first-attempt
        // branch below.
        val dayNum = inputData.getInt("DAY_NUM", Int.MIN_VALUE)
        val accountUsername = inputData.getString("USERNAME") ?: return Result.failure()
        val userAccount = database.userDao().findByUsername(accountUsername)

        // Check last attempt -> if first attempt (runAttemptCount == 0) and user account is not null proceed or else return failure.
        return when {
            // Any rerun, whether retried or rescheduled after the process died, fails at once. A
            // speed test is therefore attempted at most once per enqueue.
            runAttemptCount > 0 || userAccount == null -> {
                showFailureNotification(accountUsername)
                Result.failure()
            }
            else -> {
                try {
                    // Check user given params. First attempt advices are that:
                    // 1. speed test id is "pseudo-valid" if not return failure or
                    // 2. check id is valid
                    // 3. day number is valid.
                    if (speedTestId == Long.MIN_VALUE
                        || checkId.isBlank()
                        || dayNum == Int.MIN_VALUE
                    ) {
                        showFailureNotification(accountUsername)
                        return Result.failure()
                    }

                    // Start speed test.
                    val startSpeedTestRequest = StartSpeedTestRequest(
                        userAccount,
                        speedTestId,
                        checkId,
                        dayNum.toString()
                    )
                    // The foreground notification and measurements start only after the server
                    // accepts the start request.
                    val startResult = service.startSpeedTest(
                        userAccount.userToken,
                        userAccount.encryptedMSISDN,
                        SpeedTestWorker::class.java.simpleName,
                        startSpeedTestRequest
                    )

                    // We got response from server and if result is a failure return failure otherwise
                    // proceed with speed test procedure.
                    if (startResult is ApiResult.Failure) {
                        showFailureNotification(accountUsername)
                        return Result.failure()
                    }

                    // Start was accepted, so run in the foreground with an in-progress notification.
                    val builder = createForegroundBuilder()
                    // Notification ids: 1 is in progress, 2 success, 3 failure, 4 cancelled. The
                    // callback reposts id 1 so that it updates this same notification.
                    val progressInfo = ForegroundInfo(1, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
                    setForeground(progressInfo)

                    // Create the measurement agent and its executor on the main thread.
                    measurementAgent = MeasurementAgent(measurementAgentConfiguration)
                    // The executor is stored in a field, because the registration callback reads
                    // it from the worker.
                    withContext(Dispatchers.Main) {
                        measurementExecutor = measurementAgent?.createMeasurementExecutor()
                    }
                    // Register the agent and wait until the measurements end.
                    suspendCoroutine<Int> {
                        // The callback is added before register() so the registration result
                        // cannot be missed. The callback resumes the continuation exactly once.
                        // Errors it resumes with are rethrown here and end up in the catch blocks
                        // below. The Int it resumes with is ignored.
                        measurementAgent!!.addRegistrationCallback(
                            RegistrationCallbackImpl(it, this, builder, userAccount, speedTestId, dayNum)
                        )
                        measurementAgent!!.register()
                    }

                    // Report completion. Only a failure response fails the task, any other
                    // response is shown as a success.
                    val updateResult = updateStatus(
                        userAccount,
                        speedTestId,
                        "COMPLETED",
                        measurementAgentUuid!!,
                        dayNum
                    )
                    // This is reached only after every measurement finished. A null agent uuid
                    // throws at the !! above and ends in the generic catch.
                    when {
                        updateResult is ApiResult.Failure -> {
                            // The completion update was rejected.
                            showFailureNotification(accountUsername)
                            Result.failure()
                        }
                        // Any result that is neither Failure nor Success still counts as a
                        // completed test.
                        updateResult !is ApiResult.Success -> {
                            // This is a strange case hence for now show a success notification.
                            showSuccessNotification(accountUsername)
                            Result.success()
                        }
                        else -> {
                            showSuccessNotification(accountUsername)
                            Result.success()
                        }
                    }
                } catch (e: CancellationException) {
                    // Thrown when the task is cancelled, e.g. by the user. This is shown as a
                    // cancellation, unlike the other forms of exceptions. Thus failure.
                    showNotification(
                        4,
                        accountUsername,
                        applicationContext.getString(R.string.speed_test_test_notification_title),
                        applicationContext.getString(R.string.speed_test_test_notification_in_progress_cancel)
                    )
                    // The kotlin coroutine CancellationException is this same JVM class, so a
                    // coroutine cancelled while the worker is stopped also lands here. A user
                    // cancel reported as Success reaches here too.
                    Result.failure()
                } catch (e: Exception) {
                    // Show failed notification and return failure.
                    showFailureNotification(accountUsername)
                    // This covers registration and measurement errors, a null agent uuid, and the
                    // NullPointerException resumed when reporting USER_CANCEL fails.
                    Result.failure()
                }
            }
        }
    }

    /**
     * Creates the in-progress notification builder used while the speed test runs
     * in the foreground, including the channel for API O+.
     */
    private fun createForegroundBuilder(): NotificationCompat.Builder {
        // This PendingIntent can be used to cancel the worker.
        val workId = id
        // Tapping Cancel stops this work. The callbacks then see isStopped and report USER_CANCEL.
        val intent = WorkManager.getInstance(applicationContext)
            .createCancelPendingIntent(workId)
        val channelId = applicationContext.getString(R.string.speed_test_test_notification_channel)
        val builder = NotificationCompat.Builder(applicationContext, channelId).apply {
            setContentTitle(applicationContext.getString(R.string.speed_test_test_notification_title))
            // Before the first measurement finishes, progress is 0, so the text reads "0%".
            setContentText(
                applicationContext.getString(R.string.speed_test_test_notification_in_progress_info)
                    .format("$progress%")
            )
            setTicker(applicationContext.getString(R.string.speed_test_test_notification_title))
            setSmallIcon(R.drawable.ic_opal_statusbar)
            setOngoing(true)
            setPriority(NotificationCompat.PRIORITY_HIGH)
            setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            // The bar stays indeterminate until the first measurement finishes and the callback
            // switches it to determinate.
            setProgress(100, 0, true)
            addAction(
                R.drawable.btn_close,
                applicationContext.getString(R.string.cancel),
                intent
            )
        }
        // The ongoing notification uses a low-importance channel, separate from the
        // high-importance one used for results. Creating an existing channel again does not change
        // its importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                channelId,
                channelId,
                NotificationManager.IMPORTANCE_LOW
            )
            notificationManager.createNotificationChannel(notificationChannel)
            builder.setChannelId(notificationChannel.id)
        }
        return builder
    }

    /**
     * Function responsible to create and show a relative **failure** notification both for API O+
     * and lower in order to indicate that the task has failed.
     */
    private fun showFailureNotification(userName: String) {
        showNotification(
            3, userName,
            applicationContext.getString(R.string.speed_test_test_notification_title),
            applicationContext.getString(R.string.speed_test_test_notification_in_progress_failed)
        )
    }

    /**
     * Function responsible to create and show relative notification both for API O+
     * and lower in order to notify the end-user about the status of the speed test.
     */
    private fun showNotification(id: Int, userName: String?, title: String, text: String) {
        // All outcome notifications share this high-importance channel.
        val channelId = applicationContext.getString(R.string.speed_test_test_notification_channel_important)
        val builder = NotificationCompat.Builder(applicationContext, channelId).apply {
            setContentTitle(title)
            setContentText(text)
            setAutoCancel(true)
            setSmallIcon(R.drawable.ic_opal_statusbar)
            setPriority(NotificationCompat.PRIORITY_HIGH)
            setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            val intent = Intent(applicationContext, MainActivity::class.java)
            // Opening the result notification restarts MainActivity in a fresh task.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            if (!userName.isNullOrBlank()) {
                // The account extra is added only for a non-blank username, so MainActivity may
                // receive no account.
                intent.putExtra("account_name", userName)
            }
            // Every result notification uses request code 1 with FLAG_UPDATE_CURRENT (immutable, as
            // targetSdk 31 and above require). They
            // therefore share one PendingIntent, and the latest extras replace earlier ones.
            setContentIntent(
                PendingIntent.getActivity(
                    applicationContext,
                    1,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            )
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                channelId,
                channelId,
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager.createNotificationChannel(notificationChannel)
            builder.setChannelId(notificationChannel.id)
        }
        // A repeated outcome replaces the earlier notification with the same id. Different
        // outcomes stay side by side.
        notificationManager.notify(id, builder.build())
    }

    /**
     * Function responsible to create and show a relative **success** notification both for API O+
     * and lower in order to indicate that the task has completed.
     */
    private fun showSuccessNotification(userName: String) {
        showNotification(
            2, userName,
            applicationContext.getString(R.string.speed_test_test_notification_title),
            applicationContext.getString(R.string.speed_test_test_notification_in_progress_completed)
        )
    }

    /**
     * Sends the given [status] of the speed test to the server.
     */
    suspend fun updateStatus(
        user: User,
        speedTestId: Long,
        status: String,
        measurementAgentUuid: String,
        dayNum: Int
    ): ApiResult<*, *> = service.updateSpeedTestStatus(
        user.userToken,
        user.encryptedMSISDN,
        SpeedTestWorker::class.java.simpleName,
        UpdateSpeedTestStatusRequest(
            user,
            speedTestId,
            status,
            measurementAgentUuid,
            "",
            dayNum.toString()
        )
    )
}

/** The measurement controller's base URL: a setting (system property mb.measurement.controller.url). */
val MEASUREMENT_CONTROLLER_URL: String
    get() = System.getProperty("mb.measurement.controller.url", "https://controller.example/")

/** The measurement server's host, port and TLS: settings (system properties mb.measurement.server.*). */
val MEASUREMENT_SERVER_HOST: String
    get() = System.getProperty("mb.measurement.server.host", "measurement-server.example")

val MEASUREMENT_SERVER_PORT: Int
    get() = System.getProperty("mb.measurement.server.port", "443").toInt()

val MEASUREMENT_SERVER_TLS: Boolean
    get() = System.getProperty("mb.measurement.server.tls", "true").toBoolean()
