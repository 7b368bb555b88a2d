/*
 * Deletes one inbox message when run. It looks up the stored item and stops on a user mismatch;
 * otherwise it marks the item with a deletion time, saves it, asks the server to delete it and
 * then refreshes the inbox.
 */
package app.push

import co.syvitro.opal.sdk.database.InboxItem
import co.syvitro.opal.sdk.database.TBOpalManager
import co.syvitro.opal.sdk.push.inbox.InboxManager
import co.syvitro.opal.sdk.push.inbox.OpalInbox
import co.syvitro.opal.sdk.push.io.PushRequestManager
import co.syvitro.opal.sdk.push.model.InboxMessage
import co.syvitro.opal.sdk.util.helper.Logger
import co.syvitro.opal.sdk.util.helper.UtilitiesHelper
import java.util.ArrayList

class DeleteInboxMessageAction(val message: InboxMessage) : Function0<Unit> {

    override fun invoke() {
        // A message with no itemID is looked up under -1.
        val inboxItem = InboxItem.getInboxItem(message.itemID ?: -1L)
        if (inboxItem == null) {
            Logger.external().e(InboxManager.TAG, "Inbox Message is null")
            return
        }
        // Only a known active user whose ID differs from the item's owner counts as a mismatch
        if (inboxItem.user != null && inboxItem.user?.userID != null && TBOpalManager.getInstance().activeUser?.userID != null && inboxItem.user?.userID != TBOpalManager.getInstance().activeUser?.userID) {
            Logger.internal().w(InboxManager.TAG, "User missmatch")
            return
        }
        InboxItemHelper.prepareForDeletion(inboxItem)
        inboxItem.deletedAt = UtilitiesHelper.currentTimeSeconds()
        // The item is saved with its deletion time before the server request and the inbox refresh
        // that follow.
        inboxItem.save()
        val itemsToDelete: MutableList<InboxItem> = ArrayList()
        itemsToDelete.add(inboxItem)
        PushRequestManager.getInstance().deleteInboxItems(itemsToDelete)
        Logger.external().d(InboxManager.TAG, "Successfully deleted Inbox message")
        // The refresh runs last, and only if an inbox instance exists.
        OpalInbox.getInstance()?.updateMessages()
    }
}
