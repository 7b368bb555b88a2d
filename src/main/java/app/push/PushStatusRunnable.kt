/*
 * When run, reports a registration flag, fixed at construction, to a push messaging status
 * callback.
 */
package app.push

import co.syvitro.opal.sdk.push.PushMessagingStatusCallback

class PushStatusRunnable(private val callback: PushMessagingStatusCallback, private val registered: Boolean) : Runnable {
    override fun run() {
        callback.onPushMessagingStatus(registered)
    }
}
