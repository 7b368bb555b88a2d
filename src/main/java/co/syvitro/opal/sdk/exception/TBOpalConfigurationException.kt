/*
 * Defines the exception for setup problems in the SDK. It has one constructor that takes a
 * finished message and another that joins a name and a message as "name: message". Its companion
 * holds the fixed message texts that callers pass in.
 */
package co.syvitro.opal.sdk.exception

import androidx.annotation.Keep

class TBOpalConfigurationException : TBOpalException {
    constructor(message: String) : super(message)

    /**
     * The name goes first, so the name "X" with MISSING_FCM_SENDER_ID gives "X: FCMSenderID is
     * invalid".
     */
    constructor(name: String, message: String) : super("$name: $message")

    @Keep
    companion object {
        private const val serialVersionUID = 1395492500906837238L
        const val MISSING_APPLICATION_ID = "ApplicationKey is empty. Please check the OPAL SDK Documentation"
        const val INVALID_APPLICATION_ID = "ApplicationKey is invalid. Please check the OPAL SDK Documentation"
        const val MISSING_GCM_SENDER_ID = "GCMSenderID is invalid"
        const val MISSING_FCM_SENDER_ID = "FCMSenderID is invalid"
        const val MISSING_APPLICATION_SECRET = "ApplicationSecret is empty. Please check the OPAL SDK Documentation"
        const val INVALID_APPLICATION_SECRET = "ApplicationSecret is invalid. Please check the OPAL SDK Documentation"
        const val MISSING_APPLICATION_ENVIRONMENT = "Environment is empty. Please check the OPAL SDK Documentation"
        const val INVALID_APPLICATION_ENVIRONMENT = "Environment is invalid. Please check the OPAL SDK Documentation"
        // The text ends in "Found: " so that the caller can add the versions it found.
        const val INVALID_KIT_VERSIONS = "OPAL Kits must be in the same version. Found: "
        const val MISSING_PERMISSIONS = "OPAL required Permissions are not correctly configured. Please check AndroidManifest configuration"
        const val MISSING_ACTIVITIES = "OPAL required Activities are not correctly configured. Please check AndroidManifest configuration"
        const val MISSING_SERVICES = "OPAL required Services are not correctly configured. Please check AndroidManifest configuration"
        const val MISSING_RECEIVERS = "OPAL required Receivers are not correctly configured. Please check AndroidManifest configuration"
        const val UNSUPPORTED_OS_VERSION = "OPAL is supported for OS versions >= 14"
    }
}
