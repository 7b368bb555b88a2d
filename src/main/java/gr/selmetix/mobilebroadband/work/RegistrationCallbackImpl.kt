package gr.selmetix.mobilebroadband.work

import at.syritec.nettest.android.sdk.MeasurementAgent
import at.syritec.nettest.android.sdk.MeasurementExecutor

import androidx.core.app.NotificationCompat
import androidx.work.workDataOf

import gr.selmetix.common.model.User
import gr.selmetix.mobilebroadband.R

import app.network.ApiResult

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import java.util.concurrent.CancellationException

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Registration callback of the measurement agent. Runs the measurements one after the other
 * and resumes [continuation] once they have all finished, failed or were cancelled.
 */
class RegistrationCallbackImpl(
    private val continuation: Continuation<Int>,
    private val worker: SpeedTestWorker,
    private val builder: NotificationCompat.Builder,
    private val user: User,
    private val speedTestId: Long,
    private val dayNum: Int
) : MeasurementAgent.RegistrationCallback {

    /**
     * The agent exception is dropped. doWork sees a plain Exception and shows the failure
     * notification.
     */
    override fun onRegistrationError(e: MeasurementAgent.MeasurementAgentException?) {
        continuation.resumeWithException(Exception("onRegistrationError"))
    }

    override fun onRegistrationSuccess(agentUuid: String?) {
        // A null uuid is stored as is, and the later !! on it throws.
        worker.measurementAgentUuid = agentUuid
        worker.measurementExecutor?.addMeasurementCallback(object : MeasurementExecutor.MeasurementCallback {
            override fun onMeasurementProgress(info: MeasurementExecutor.ProgressInfo?) = Unit
            // One failed measurement ends the whole speed test with failure.
            override fun onMeasurementError(e: MeasurementExecutor.MeasurementExecutorException?) {
                continuation.resumeWithException(e!!)
            }

            // The continuation may be resumed only once; a second resume throws
            // IllegalStateException. Each path below resumes it once at most.
            override fun onMeasurementFinished(uuid: String?, status: String?) {
                // The first run was counted before it started. Finishes 1 to 19 each start the
                // next run, and finish 20 completes the test.
                if (worker.measurementCount < 20) {
                    // isStopped becomes true after the Cancel action, or when WorkManager stops
                    // the work.
                    if (!worker.isStopped) {
                        // If not completed yet increase progress by a measurement's
                        // segment of the entire task, notify progress and rerun next
                        // measurement.
                        worker.measurementCount++
                        worker.progress += SpeedTestWorker.progressStep
                        builder.setProgress(
                            100,
                            worker.progress,
                            false
                        )
                        builder.setContentText(
                            worker.applicationContext.getString(
                                R.string.speed_test_test_notification_in_progress_info
                            ).format("${worker.progress}%")
                        )
                        worker.notificationManager.notify(1, builder.build())
                        // setProgress suspends, so it runs in a coroutine. The next measurement
                        // starts only after the progress has been published.
                        GlobalScope.launch {
                            val updateData = workDataOf("Progress" to worker.progress)
                            worker.setProgress(updateData)
                            worker.measurementExecutor?.runMeasurement(worker.applicationContext)
                        }
                    } else {
                        // User has canceled the speed test thus update status accordingly
                        // and resume the coroutine by throwing an exception to be caught
                        // later in the mapping block.
                        GlobalScope.launch {
                            val updateResult = worker.updateStatus(
                                user,
                                speedTestId,
                                "USER_CANCEL",
                                worker.measurementAgentUuid!!,
                                dayNum
                            )
                            // On Failure, a NullPointerException sends doWork down the failure
                            // path. On Success, or an empty 2xx answer, a CancellationException
                            // shows the cancelled notification.
                            when (updateResult) {
                                is ApiResult.Failure -> {
                                    continuation.resumeWithException((NullPointerException()))
                                }
                                is ApiResult.Success -> {
                                    continuation.resumeWithException((CancellationException()))
                                }
                                else -> {
                                    continuation.resumeWithException((CancellationException()))
                                }
                            }
                        }
                    }
                } else {
                    // All measurements have been finished. No need for further action
                    // thus update notification to completed and resume coroutine.
                    builder.setContentText(
                        worker.applicationContext.getText(
                            R.string.action_complete
                        )
                    )
                    // A zero max removes the progress bar, leaving only the completed text.
                    builder.setProgress(0, 0, false)
                    worker.notificationManager.notify(
                        1,
                        builder.build()
                    )
                    // Resuming with a value lets doWork report COMPLETED. The value itself is
                    // ignored.
                    continuation.resume(1)
                }
            }
        })
        // This starts the first measurement; later runs are chained from onMeasurementFinished.
        GlobalScope.launch {
            if (!worker.isStopped) {
                // The first run counts as 1 before it starts, which keeps the total at 20.
                worker.measurementCount++
                worker.measurementExecutor?.runMeasurement(worker.applicationContext)
            } else {
                // If user has cancelled the task update accordingly.
                val updateResult = worker.updateStatus(
                    user,
                    speedTestId,
                    "USER_CANCEL",
                    worker.measurementAgentUuid!!,
                    dayNum
                )
                when (updateResult) {
                    is ApiResult.Failure -> {
                        continuation.resumeWithException((NullPointerException()))
                    }
                    is ApiResult.Success -> {
                        continuation.resumeWithException((CancellationException()))
                    }
                    else -> {
                        continuation.resumeWithException((CancellationException()))
                    }
                }
            }
        }
    }
}
