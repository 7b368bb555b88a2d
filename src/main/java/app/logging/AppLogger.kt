/*
 * Writes Android debug log lines in the form "method: message", tagged with the simple name of the
 * class it was created for.
 */
package app.logging

import android.util.Log

/**
 * Debug log lines tagged with the calling class's name.
 */
class AppLogger private constructor(private val tag: String) {

    fun log(method: String, message: String) {
        Log.d(tag, "$method: $message")
    }

    companion object {
        @JvmStatic
        fun forClass(type: Class<*>) = AppLogger(type.simpleName)
    }
}
