/*
 * Clears InboxManager's shared fetching flag before asking the task's inbox to reload; when the
 * task has no inbox, only the flag is cleared.
 */
package app.push

import co.syvitro.opal.sdk.push.inbox.InboxManager

/**
 * Runs on the main thread after an inbox response is stored: the fetch is over, and the inbox
 * reloads its messages for the observers.
 */
class ResponseRunnable(private val owner: InboxManager.FetchInboxTask) : Runnable {
    override fun run() {
        InboxManager.fetching = false
        owner.inbox?.updateMessages()
    }
}
