/*
 * Exception for invalid user or preference input, with fixed texts in its companion and numeric
 * limits in the nested TBOpalValidationLimits object.
 */
package co.syvitro.opal.sdk.exception

import androidx.annotation.Keep

class TBOpalValidationException(message: String) : TBOpalException(message){
    @Keep
    companion object {
        private const val serialVersionUID = -1453610113596865572L
        const val USER_IS_NULL = "User is invalid"
        const val PREFERENCES_ARE_NULL = "Object preferencesSet is null"
        const val PREFERENCES_COUNT_EXCEEDED = "preferenceSet object count exceeds limit"
        const val PREFERENCE_SIZE_IN_BYTES_EXCEEDED = "preferenceSet size in bytes exceeds limit"
        const val USER_SIZE_IN_BYTES_EXCEEDED = "User size in bytes exceeds limit"
    }

    /**
     * Count limits are plain counts, and the SIZE_IN_BYTES limits are measured in bytes.
     */
    object TBOpalValidationLimits {

        const val PREFERENCES_COUNT = 30
        const val PREFERENCE_SIZE_IN_BYTES = 60
        const val USER_SIZE_IN_BYTES = 500
        /**
         * 100 * 1024 gives 102400 bytes, that is 100 KiB, far above the 500-byte user limit.
         */
        const val EXTRA_SIZE_IN_BYTES = 100 * 1024
    }
}
