/*
 * Callback through which an inbox change delivers its messages, unread count and any error.
 */
package co.syvitro.opal.sdk.push.inbox

import co.syvitro.opal.sdk.model.error.OpalError
import co.syvitro.opal.sdk.push.model.InboxMessage

interface OpalInboxObserver {
    fun onInboxUpdate(messages: ArrayList<InboxMessage>, unreadCount: Long, error: OpalError?)
}
