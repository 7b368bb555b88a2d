/*
 * Pushes local inbox status changes to the server, then fetches the inbox into the single
 * OpalInbox instance.
 */
package co.syvitro.opal.sdk.push.inbox

/**
 * Sends the inbox changes still pending, then fetches the inbox from the server.
 */
object FetchInboxAction : () -> Unit {
    override fun invoke() {
        InboxManager.instance.syncServerStatus()
        InboxManager.instance.fetchInbox(OpalInbox.getInstance())
    }
}
