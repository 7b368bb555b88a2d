/*
 * Wraps a lambda as a Runnable, carrying a tag and name that TBOpalExecutor logs when it refuses
 * the task.
 */
package co.syvitro.opal.sdk.util

import androidx.annotation.Keep

@Keep
class TBOpalRunnable(val tag: String,val name:String,val function: () -> Unit): Runnable {
    override fun run() {
        function.invoke()
    }

    companion object {
        private var count = 1
    }
}
