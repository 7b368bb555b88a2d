/*
 * Declares the callback that reports whether push messaging is registered.
 */
package co.syvitro.opal.sdk.push

interface PushMessagingStatusCallback {
    fun onPushMessagingStatus(registered: Boolean)
}
