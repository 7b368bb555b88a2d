/*
 * Declares the SDK's open, serializable exception type, which always carries a message.
 */
package co.syvitro.opal.sdk.exception

import java.io.Serializable

open class TBOpalException(message: String) : Exception(message), Serializable
