/*
 * Identity codec: encode returns its input, and decode turns null into an empty string.
 */
package co.syvitro.opal.sdk.util.helper

/**
 * Codec of the key and secret in the SDK's properties files. No scheme for them is in the project,
 * so both directions hand the value through unchanged.
 */
object ConfigValueCodec {
    fun encode(value: String): String = value

    fun decode(value: String?): String = value ?: ""
}
