/*
 * Exception for missing Google Play Services; takes a full message, or joins a name and a message
 * as "name: message".
 */
package co.syvitro.opal.sdk.exception

import androidx.annotation.Keep

class TBOpalPlayServicesNotAvailableException : TBOpalException {
    constructor(message: String) : super(message)

    constructor(name: String, message: String) : super("$name: $message")

    @Keep
    companion object {
        private const val serialVersionUID = 1395492500906837238L
        const val PLAY_SERVICES_NOT_AVAILABLE = "Google Play Services are not available"
    }
}
