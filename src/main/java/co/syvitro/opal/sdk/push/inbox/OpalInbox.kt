/*
 * Keeps one inbox object whose observers receive the stored inbox messages and the unread count.
 * Subscribing adds the observer once and starts a reload on the SDK executor. The reload reads the
 * messages and count from InboxManager and posts the result to the main thread for every observer.
 * refresh asks InboxManager to fetch from the server. presentInboxMessage rebuilds a message's
 * stored action on the executor and performs it.
 */
package co.syvitro.opal.sdk.push.inbox

import android.os.Handler
import android.os.Looper
import app.push.CampaignSource
import co.syvitro.opal.sdk.Opal
import co.syvitro.opal.sdk.database.InboxItem
import co.syvitro.opal.sdk.model.error.OpalError
import co.syvitro.opal.sdk.push.model.InboxMessage
import co.syvitro.opal.sdk.push.util.helper.ActionHandler
import co.syvitro.opal.sdk.util.TBOpalExecutor
import co.syvitro.opal.sdk.util.TBOpalRunnable
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's inbox: observers get the stored messages and the unread count on the main thread.
 */
class OpalInbox private constructor() {
    /**
     * The copy-on-write list lets observers subscribe or unsubscribe from any thread while
     * onInboxUpdate iterates over a snapshot.
     */
    private val observers = CopyOnWriteArrayList<OpalInboxObserver>()

    /** Reloads the stored messages on the SDK executor and hands them to the observers. */
    fun updateMessages() {
        TBOpalExecutor.submit(TBOpalRunnable(TAG, "updateMessages") {
            val messages = InboxManager.instance.loadMessages()
            val unread = InboxManager.instance.countUnread()
            // Messages and count are read on the executor, and only the delivery moves to the main
            // thread.
            Handler(Looper.getMainLooper()).post { onInboxUpdate(messages, unread, null) }
        })
    }

    /**
     * Runs on the caller's thread. updateMessages calls it from the main thread with a null error.
     */
    fun onInboxUpdate(messages: ArrayList<InboxMessage>, unreadCount: Long, error: OpalError?) {
        for (observer in observers) {
            observer.onInboxUpdate(messages, unreadCount, error)
        }
    }

    companion object {
        private val TAG = OpalInbox::class.java.simpleName
        private val instance = OpalInbox()

        @JvmStatic
        fun getInstance(): OpalInbox = instance

        @JvmStatic
        fun subscribeForInbox(observer: OpalInboxObserver) {
            // addIfAbsent keeps an observer from being notified twice. Every call still reloads,
            // and all current observers receive the result.
            instance.observers.addIfAbsent(observer)
            instance.updateMessages()
        }

        @JvmStatic
        fun unsubscribe(observer: OpalInboxObserver) {
            instance.observers.remove(observer)
        }

        @JvmStatic
        fun refresh() {
            InboxManager.fetchInboxInternal()
        }

        /** Runs the message's action as a tap in the inbox does, and marks it read. */
        @JvmStatic
        fun presentInboxMessage(message: InboxMessage) {
            TBOpalExecutor.submit(TBOpalRunnable(TAG, "presentInboxMessage") {
                // A message with no itemID, or whose item is no longer stored, is skipped without
                // any action.
                val item = InboxItem.getInboxItem(message.itemID ?: return@TBOpalRunnable) ?: return@TBOpalRunnable
                val handler = ActionHandler(Opal.ctx, item.contentValues.getAsString("url"), item.campaignId, CampaignSource.INBOX)
                handler.id = item.id
                // A missing actionType becomes 0.
                handler.actionType = item.contentValues.getAsInteger("actionType") ?: 0
                handler.action = item.contentValues.getAsString("action")
                handler.extras = item.getExtra()
                handler.inbox = true
                // opRead is true only when readAt is positive, so a stored 0 counts as unread.
                handler.opRead = item.readAt > 0
                handler.performAction()
            })
        }
    }
}
