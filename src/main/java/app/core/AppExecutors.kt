/*
 * Supplies an executor for disk work and one that posts tasks to the main thread.
 */
package app.core

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

open class AppExecutors {
    val diskExecutor: Executor

    init {
        // A single thread runs disk tasks one at a time, in submission order.
        diskExecutor = Executors.newSingleThreadExecutor()
    }

    class MainThreadExecutor : Executor {
        private val handler = Handler(Looper.getMainLooper())
        override fun execute(command: Runnable) {
            handler.post(command)
        }
    }
}
