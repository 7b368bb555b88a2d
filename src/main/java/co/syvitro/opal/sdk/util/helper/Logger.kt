/*
 * The two shared Logger instances differ only in their default tag. Every call funnels into log,
 * which checks a single level shared by both.
 */
package co.syvitro.opal.sdk.util.helper

import android.util.Log
import co.syvitro.opal.sdk.util.Statics
import com.android.volley.VolleyError

/**
 * The SDK's log: external() writes messages for the app's developers under "OPAL", internal() the
 * SDK's own under "OPAL_SDK". Messages below the log level (android.util.Log levels) are dropped.
 */
class Logger private constructor(private val defaultTag: String) {

    fun d(msg: String?) = log(Log.DEBUG, defaultTag, msg)
    fun d(tag: String, msg: String?) = log(Log.DEBUG, tag, msg)
    fun e(msg: String?) = log(Log.ERROR, defaultTag, msg)
    fun e(tag: String, msg: String?) = log(Log.ERROR, tag, msg)
    /**
     * Appends the throwable's stack trace on a new line after the message.
     */
    fun e(tag: String, msg: String?, tr: Throwable) = log(Log.ERROR, tag, msg + "\n" + Log.getStackTraceString(tr))
    fun w(msg: String?) = log(Log.WARN, defaultTag, msg)
    fun w(tag: String, msg: String?) = log(Log.WARN, tag, msg)
    fun v(msg: String?) = log(Log.VERBOSE, defaultTag, msg)
    fun v(tag: String, msg: String?) = log(Log.VERBOSE, tag, msg)

    fun logVolleyError(tag: String, error: VolleyError?) {
        val response = error?.networkResponse
        // With an HTTP response, logs the status and the body decoded as UTF-8, with an empty body
        // when its data is null. Otherwise logs the error's toString, which is the text null for a
        // null error.
        e(tag, if (response != null) "HTTP ${response.statusCode}: ${String(response.data ?: ByteArray(0))}" else error.toString())
    }

    private fun log(priority: Int, tag: String, msg: String?) {
        // Example: at level DEBUG (3), VERBOSE (2) is dropped and WARN (5) is printed. A null msg
        // prints as null.
        if (priority >= logLevel) Log.println(priority, tag, msg + "")
    }

    companion object {
        /**
         * A companion field, so setLogLevel changes both loggers at once.
         */
        private var logLevel = Log.DEBUG
        private val external = Logger(Statics.OPAL_TAG)
        private val internal = Logger(Statics.OPAL_DEV_TAG)

        @JvmStatic
        fun external() = external

        @JvmStatic
        fun internal() = internal

        @JvmStatic
        fun setLogLevel(level: Int) {
            logLevel = level
        }
    }
}
