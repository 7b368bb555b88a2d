/*
 * Plain holder of one inbox message's fields, each mutable and starting at zero, null or false.
 */
package co.syvitro.opal.sdk.push.model

import org.json.JSONObject

/**
 * An inbox message as the app shows it; itemID is its stored row.
 */
class InboxMessage {
    var createdAt: Long = 0
    var expiresAt: Long = 0
    var title: String? = null
    var image: String? = null
    var text: String? = null
    var extra: JSONObject? = null
    var itemID: Long? = null
    var isActionable: Boolean = false
    /**
     * For Java callers the getter is named getRead, not Kotlin's default isRead.
     */
    @get:JvmName("getRead")
    var isRead: Boolean = false
}
