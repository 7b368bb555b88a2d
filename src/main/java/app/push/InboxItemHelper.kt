/*
 * Readies an inbox message for deletion. A readAt of 0 marks it unread, so it gets a read time in
 * seconds, and it gets a server status only if it has none yet.
 */
package app.push

import co.syvitro.opal.sdk.database.InboxItem
import co.syvitro.opal.sdk.util.helper.UtilitiesHelper

object InboxItemHelper {
    /** A deleted message counts as read, and gets a server status to track the delete request. */
    fun prepareForDeletion(item: InboxItem) {
        if (item.readAt == 0L) item.readAt = UtilitiesHelper.currentTimeSeconds()
        if (item.getServerStatusId() == null) item.setServerStatus()
    }
}
