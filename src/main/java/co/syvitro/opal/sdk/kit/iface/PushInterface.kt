/*
 * Declares the push kit's operations: sender id, showing and dismissing notifications, push
 * registration, inbox fetching and the unread count.
 */
package co.syvitro.opal.sdk.kit.iface

interface PushInterface : BaseKitInterface {
    fun getSenderId(): String?
    fun showNotification(data: Map<String, String>?)
    fun dismissNotificationsForUser(user: String?)
    fun registerForPushMessaging(enabled: Boolean)
    fun fetchInboxInternal()
    fun notifyUnreadCount()
}
