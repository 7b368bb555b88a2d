/*
 * Turns the string map of an incoming push into typed fields at construction, then answers whether
 * the message may still be shown. Callers should test the map with isOpalNotification and
 * validateFlags first, because the constructor throws on a missing op_id, a non-integer number
 * flag or malformed JSON. Expiry is checked against the current time in seconds, and a
 * user-targeted message against the active user held by TBOpalManager.
 */
package co.syvitro.opal.sdk.push.model

import co.syvitro.opal.sdk.database.TBOpalManager
import co.syvitro.opal.sdk.util.helper.UtilitiesHelper
import org.json.JSONObject

/**
 * A push message of the SDK, read from the data of a messaging-service message. Its keys start with
 * "op_"; "op_id" (the campaign id) marks a message as the SDK's own. "op_payload" is a JSON object
 * with the inbox fields (text, title, image_url, category, createdAt, expiresAt in seconds).
 */
class TBOpalNotification(data: Map<String, String>) {
    /**
     * getValue throws NoSuchElementException when op_id is absent.
     */
    val id: String = data.getValue("op_id")
    val user: String? = data["op_user"]
    val tag: String? = data["op_tag"]
    /**
     * toBoolean is true only for the text true in any case, so any other text and an absent key
     * both give false.
     */
    val inbox: Boolean = data["op_inbox"]?.toBoolean() ?: false
    val extras: JSONObject? = data["op_extras"]?.let { JSONObject(it) }
    val message: String? = data["op_message"]
    val url: String? = data["op_url"]
    val action: String? = data["op_action"]
    val actionType: Int = data["op_action_type"]?.toInt() ?: 0
    val payload: JSONObject = data["op_payload"]?.let { JSONObject(it) } ?: JSONObject()
    /**
     * Defaults to true when absent, unlike inbox.
     */
    val autoCancel: Boolean = data["op_auto_cancel"]?.toBoolean() ?: true
    val style: Int = data["op_style"]?.toInt() ?: 0
    val bigText: String? = data["op_big_text"]
    val bigContentTitle: String? = data["op_big_content_title"]
    val summaryText: String? = data["op_summary_text"]

    /** False once the message has expired. */
    fun isEligible(): Boolean {
        val expiresAt = payload.optLong("expiresAt", 0)
        // Zero means no expiry, and otherwise the test is strict: with expiresAt 1000, second 999
        // is eligible and second 1000 is not.
        return expiresAt == 0L || expiresAt > UtilitiesHelper.currentTimeSeconds()
    }

    /** A message for a user is shown only while that user is the active one. */
    fun isEligibleForUser(user: String?): Boolean {
        // A null user matches any active user. With no active user, any named user fails, because
        // it is compared with null.
        return user == null || user == TBOpalManager.getInstance().activeUser?.userID
    }

    companion object {
        private val BOOLEAN_FLAGS = listOf("op_inbox", "op_auto_cancel")
        private val INT_FLAGS = listOf("op_action_type", "op_style")

        fun isOpalNotification(data: Map<String, String>?): Boolean {
            return data != null && UtilitiesHelper.isNotEmpty(data["op_id"])
        }

        fun validateFlags(data: Map<String, String>): Boolean {
            // Boolean flags must be exactly lowercase true or false, which is stricter than the
            // constructor's toBoolean. Number flags must parse as Int and the two JSON fields must
            // parse. Absent keys always pass.
            return BOOLEAN_FLAGS.all { data[it] == null || data[it] == "true" || data[it] == "false" } &&
                    INT_FLAGS.all { data[it] == null || data[it]!!.toIntOrNull() != null } &&
                    listOf("op_extras", "op_payload").all { key -> data[key]?.let { runCatching { JSONObject(it) }.isSuccess } ?: true }
        }
    }
}
