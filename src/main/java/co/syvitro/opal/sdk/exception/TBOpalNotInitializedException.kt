/*
 * Thrown when the SDK is used before it has been set up.
 */
package co.syvitro.opal.sdk.exception

import androidx.annotation.Keep

class TBOpalNotInitializedException : TBOpalException {
    /**
     * The default reason is NOT_INITIALIZED itself, so a call with no argument repeats that text
     * twice.
     */
    constructor(reason: String = NOT_INITIALIZED) : super("$NOT_INITIALIZED Reason: $reason")
    @Keep
    companion object {
        private const val serialVersionUID = 1395492500906837238L
        const val NOT_INITIALIZED = "OPAL is not initialized. Please check the OPAL SDK Documentation"
    }
}
