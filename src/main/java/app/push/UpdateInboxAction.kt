/*
 * A singleton action that refreshes the inbox's messages when run, and does nothing if no inbox
 * instance exists.
 */
package app.push

import co.syvitro.opal.sdk.push.inbox.OpalInbox

object UpdateInboxAction : Function0<Unit> {
    override operator fun invoke() {
        val inbox = OpalInbox.getInstance()
        inbox?.updateMessages()
    }
}
