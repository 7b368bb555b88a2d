/*
 * Runs SDK work on one shared single-thread executor, so submitted tasks execute one at a time in
 * submission order. init must run before submit: it creates a fresh executor when none exists or
 * the previous one was shut down, and shutdownNow stops it. Every submit overload refuses work
 * with an error log once the executor is shut down, while before init the ?. call skips the task
 * without logging.
 */
package co.syvitro.opal.sdk.util

import androidx.annotation.Keep
import co.syvitro.opal.sdk.util.helper.Logger
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class TBOpalExecutor {
    @Keep
    companion object {
        private var executor: ExecutorService? = null
        private var count = 1

        @JvmStatic
        @Keep
        fun init() {
            // Calling init again while the executor is live keeps the existing executor and its
            // queue.
            if (executor == null || executor!!.isTerminated || executor!!.isShutdown)
                executor = Executors.newSingleThreadExecutor()
        }

        @JvmStatic
        @Keep
        fun shutdownNow() {
            if (executor != null && !executor!!.isShutdown)
                // Interrupts the running task and drops queued ones; a later init replaces the
                // executor.
                executor?.shutdownNow()
        }

        @JvmStatic
        @Keep
        @Throws(Exception::class)
        fun <T> submit(task: Callable<T>): Future<T>? {
            // Returns null both when the executor is shut down and when init never ran, so callers
            // must handle a null Future.
            if (executor != null && executor!!.isShutdown) {
                Logger.external().e("OPAL is not initialized. Please check the OPAL SDK Documentation")
                return null
            }
            return executor?.submit(task)
        }

        @JvmStatic
        @Keep
        @Throws(Exception::class)
        fun submit(r : Runnable) {
            if (executor != null && executor!!.isShutdown) {
                Logger.external().e("OPAL is not initialized. Please check the OPAL SDK Documentation")
                return
            }
            executor?.execute(r)
        }

        @JvmStatic
        @Keep
        @Throws(Exception::class)
        fun submit(r : TBOpalRunnable) {
            if (executor != null && executor!!.isShutdown) {
                Logger.external().e(r.tag,r.name)
                Logger.external().e("OPAL is not initialized. Please check the OPAL SDK Documentation")
                return
            }
            executor?.execute(r)
        }

        @JvmStatic
        @Keep
        @Throws(Exception::class)
        fun submit(function: () -> Unit) {
            submit(Runnable(function))
        }
    }
}
