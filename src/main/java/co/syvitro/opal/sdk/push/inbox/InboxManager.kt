/*
 * Keeps the local Inbox table in step with the server and turns its rows into InboxMessage objects
 * for display. A fetch is queued on TBOpalExecutor and sent through PushRequestManager. The JSON
 * answer reaches handleInboxResponse, which drops expired rows, stream-parses the messages with
 * parseInbox and parseItem, and saves the resulting rows in one saveAll. syncServerStatus reports
 * rows read or deleted locally whose ServerStatus is still -1, and loadMessages reads device and
 * user rows back, newest first. A companion flag stops a second fetch from starting while fetching
 * is set.
 */
package co.syvitro.opal.sdk.push.inbox

import android.util.JsonReader
import android.util.JsonToken
import androidx.annotation.Keep
import app.push.InboxResponseHandler
import co.syvitro.opal.sdk.database.InboxItem
import co.syvitro.opal.sdk.database.TBOpalManager
import co.syvitro.opal.sdk.database.Tables
import co.syvitro.opal.sdk.exception.TBOpalException
import co.syvitro.opal.sdk.model.error.OpalError
import co.syvitro.opal.sdk.push.PushKit
import co.syvitro.opal.sdk.push.io.PushRequestManager
import co.syvitro.opal.sdk.push.model.InboxMessage
import co.syvitro.opal.sdk.push.model.Owner
import co.syvitro.opal.sdk.push.util.helper.ActionHandler
import co.syvitro.opal.sdk.util.TBOpalExecutor
import co.syvitro.opal.sdk.util.TBOpalRunnable
import co.syvitro.opal.sdk.util.helper.Logger
import co.syvitro.opal.sdk.util.helper.UtilitiesHelper
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.util.Collections
import org.json.JSONException
import org.json.JSONObject

class InboxManager : Tables {


    /**
     * Holds the result of the last loadMessages call. Each call replaces it with a new list
     * instead of clearing the old one.
     */
    internal var messages: ArrayList<InboxMessage>
    /**
     * The last server_time read from a response. It is set both by handleInboxResponse and by
     * parseInbox, and it serves as the expiry cutoff passed to deleteExpiredItems.
     */
    internal var serverTime: Long = 0

    interface InboxCallback {
        fun onSuccess(response: JSONObject)
        fun onError(error: OpalError)
    }

    inner class MessageDateComparator : Comparator<InboxMessage> {

        override fun compare(o1: InboxMessage, o2: InboxMessage): Int {
            // Orders newest first: the larger createdAt comes earlier. For example, createdAt 200
            // against 100 returns -1, so the 200 message precedes the 100 one.
            return if (o2.createdAt < o1.createdAt) -1 else if (o2.createdAt == o1.createdAt) 0 else 1
        }
    }

    init {
        messages = ArrayList<InboxMessage>()
    }

    /**
     * Counts rows for this device that have a title and a category, are unread and undeleted, and
     * either never expire (expiresAt 0) or expire after the current time in seconds, and that
     * belong to no user or to the active user. Any exception, including one from
     * currentApplicationOrThrow when the SDK is not set up, makes the count 0.
     */
    fun countUnread(): Long {
        try {
            val application = TBOpalManager.getInstance().currentApplicationOrThrow
            // The ids are joined into the SQL text rather than bound. A null activeUserId becomes
            // the text null, and user = null is never true in SQL, so only rows without a user are
            // counted.
            val selection = "title is not NULL AND category is not NULL AND readAt = 0 " +
                    " AND deletedAt = 0 " +
                    " AND ( expiresAt = 0 OR " +
                    "expiresAt > " + UtilitiesHelper.currentTimeSeconds() + " ) " +
                    "AND device = " + application.deviceId + " AND ( user is NULL " +
                    " OR user = " + application.activeUserId + " ) ;"

            return co.syvitro.opal.sdk.database.TBOpalBaseDatabaseObject.queryNumEntries("Inbox", selection)
        }
        catch (e: Exception) {
            return 0
        }

    }

    /**
     * Handles read rows first, then deleted rows, passing each list to PushRequestManager. Each
     * query is guarded on its own. If the application lookup throws TBOpalException or deviceId is
     * null, that list stays null and null is what is handed over. The read pass never prevents the
     * delete pass.
     */
    fun syncServerStatus() {
        var readItems: ArrayList<InboxItem>? = null
        try {
            val deviceId = TBOpalManager.getInstance().currentApplicationOrThrow.deviceId
            if (deviceId != null) {
                // Because the WHERE tests a ServerStatus column, Inbox rows with no matching
                // ServerStatus row drop out despite the LEFT JOIN. Only rows linked to status -1
                // are returned.
                val queryGetReadRequestJobs = "SELECT Inbox.* FROM Inbox LEFT JOIN " +
                        "ServerStatus " +
                        "ON Inbox.serverStatus = ServerStatus.Id " +
                        "WHERE ServerStatus.status = -1" +
                        " AND device = " + deviceId + " AND category is not NULL " +
                        "AND readAt > 0;"

                readItems = co.syvitro.opal.sdk.database.TBOpalBaseDatabaseObject.rawQuery(InboxItem::class.java,
                        queryGetReadRequestJobs) as ArrayList<InboxItem>?
            }
        } catch (e: TBOpalException) {
        }

        PushRequestManager.getInstance().readInboxItems(readItems)

        var deletedItems: ArrayList<InboxItem>? = null
        try {
            val deviceId = TBOpalManager.getInstance().currentApplicationOrThrow.deviceId
            if (deviceId != null) {
                val queryGetDeletedRequestJobs = "SELECT Inbox.* " +
                        "FROM Inbox LEFT JOIN " +
                        "ServerStatus " +
                        "ON Inbox.serverStatus = ServerStatus.Id " +
                        "WHERE ServerStatus.status = -1 AND " +
                        "device = " + deviceId + " AND category is not NULL " +
                        "AND deletedAt > 0;"
                deletedItems = co.syvitro.opal.sdk.database.TBOpalBaseDatabaseObject.rawQuery(InboxItem::class.java,
                        queryGetDeletedRequestJobs) as ArrayList<InboxItem>?

            }
        } catch (e: TBOpalException) {
        }

        PushRequestManager.getInstance().deleteInboxItems(deletedItems)
    }

    /**
     * Returns at once when PushKit is unavailable. Otherwise it queues a FetchInboxTask, and any
     * submit exception is printed and ignored.
     */
    fun fetchInbox(inbox: OpalInbox) {
        if (!PushKit.instance.isAvailable) return
        try {
            TBOpalExecutor.submit(TBOpalRunnable(TAG, "getInbox", FetchInboxTask(inbox)))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Requests the inbox from the server for the given inbox; the response reaches it through
     * [InboxResponseHandler].
     */
    inner class FetchInboxTask(val inbox: OpalInbox?) : () -> Unit {
        /**
         * Exposes the enclosing InboxManager to anything holding the task.
         */
        val inboxManager: InboxManager get() = this@InboxManager

        override fun invoke() {
            val callback = InboxResponseHandler(this)

                // Only the companion flag gates the request, so a task that runs while fetching is
                // true sends nothing. The flag is set only after the application lookup succeeds,
                // so an SDK that is not set up leaves it false and just logs the error.
                if (!fetching) {
                    try {
                        val application = TBOpalManager.getInstance().currentApplicationOrThrow
                        fetching = true
                        PushRequestManager.getInstance().getInboxFromOpal(callback, application)
                    } catch (e: Exception) {
                        Logger.external().e("fetchInbox", "OPAL is not initialized. Please check the OPAL SDK Documentation")
                    }

                }
        }
    }

    @Throws(IOException::class)
    fun parseInbox(reader: JsonReader): ArrayList<InboxItem> {
        val messages = ArrayList<InboxItem>()

        try {
            val application = TBOpalManager.getInstance().currentApplicationOrThrow
            val deviceId = application.deviceId
            val userId = application.activeUserId
            reader.beginObject()
            while (reader.hasNext()) {
                val key = reader.nextName()

                if (key == "server_time") {
                    serverTime = reader.nextLong()
                } else if (key == "messages") {
                    reader.beginArray()

                    while (reader.hasNext()) {
                        // Null marks a message the server reports as deleted, so it is left out of
                        // the list to be saved.
                        val item = parseItem(reader, deviceId, userId)
                        if (item != null)
                            messages.add(item)
                    }

                    reader.endArray()
                } else {
                    reader.skipValue()
                }
            }
        } catch (e: TBOpalException) {

        }

        return messages
    }

    @Throws(IOException::class)
    fun parseItem(reader: JsonReader, deviceId: Long?, userId: Long?): InboxItem? {
        reader.beginObject()

        // Keys that are absent or JSON null keep these defaults: 0 for the times and actionType,
        // -1 for category, and null for the strings and owner.
        var expiresAt: Long = 0
        var extra: String? = null
        var action: String? = null
        var actionType = 0
        var createdAt: Long = 0
        var title: String? = null
        var deletedAt: Long = 0
        var owner: Owner? = null
        var campaignId: String? = null
        var readAt: Long = 0
        var text: String? = null
        var url: String? = null
        var imageURL: String? = null
        var category = -1
        while (reader.hasNext()) {
            val key = reader.nextName()

            // A key is consumed by its branch only when the value is not JSON null. A null value
            // falls through to skipValue at the end, which keeps the reader aligned on the next
            // key.
            if (key == "deletedAt" && reader.peek() !== JsonToken.NULL) {
                deletedAt = reader.nextLong()
            } else if (key == "expiresAt" && reader.peek() !== JsonToken.NULL) {
                expiresAt = reader.nextLong()
            } else if (key == "readAt" && reader.peek() !== JsonToken.NULL) {
                readAt = reader.nextLong()
            } else if (key == "title" && reader.peek() !== JsonToken.NULL) {
                title = reader.nextString()
            } else if (key == "campaign_id" && reader.peek() !== JsonToken.NULL) {
                campaignId = reader.nextString()
            } else if (key == "image_url" && reader.peek() !== JsonToken.NULL) {
                imageURL = reader.nextString()
            } else if (key == "createdAt" && reader.peek() !== JsonToken.NULL) {
                createdAt = reader.nextLong()
            } else if (key == "extra" && reader.peek() !== JsonToken.NULL) {
                val jsonObj = JSONObject()
                reader.beginObject()
                while (reader.hasNext()) {
                    val extraKey = reader.nextName()
                    var obj: Any? = null

                    // android.util.JsonReader's nextString also accepts numbers and returns their
                    // text, so numeric values are stored as strings, and booleans fall through to
                    // nextBoolean. A nested object or array fails every read without being
                    // consumed, so skipValue discards it and obj stays null.
                    try {
                        obj = reader.nextString()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        try {
                            obj = reader.nextBoolean()
                        } catch (e2: Exception) {
                            e.printStackTrace()

                            try {
                                obj = reader.nextDouble()
                            } catch (e3: Exception) {
                                e.printStackTrace()

                                try {
                                    obj = reader.nextInt()
                                } catch (e4: Exception) {
                                    e.printStackTrace()

                                    try {
                                        obj = reader.nextLong()
                                    } catch (e5: Exception) {
                                        e.printStackTrace()
                                        reader.skipValue()
                                    }
                                }

                            }

                        }

                    }

                    // Pairs with an empty key or an unreadable value are left out of the rebuilt
                    // extra object.
                    if (!UtilitiesHelper.isEmpty(extraKey) && obj != null) {
                        try {
                            jsonObj.put(extraKey, obj)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                }
                reader.endObject()
                extra = jsonObj.toString()
            } else if (key == "text" && reader.peek() !== JsonToken.NULL) {
                text = reader.nextString()
            } else if (key == "url" && reader.peek() !== JsonToken.NULL) {
                url = reader.nextString()
            } else if (key == "owner" && reader.peek() !== JsonToken.NULL) {
                // Only the owner's type is kept. Its id is read and discarded.
                owner = Owner()
                reader.beginObject()
                var ownerType: String? = null
                while (reader.hasNext()) {
                    val k = reader.nextName()

                    if (k == "type") {
                        ownerType = reader.nextString()
                    } else if (k == "id") {
                        reader.nextString()
                    } else
                        reader.skipValue()
                }
                reader.endObject()
                owner.ownerType = ownerType

            } else if (key == "category" && reader.peek() !== JsonToken.NULL) {
                category = reader.nextInt()
            } else if (key == "action_type" && reader.peek() !== JsonToken.NULL) {
                actionType = reader.nextInt()
            } else if (key == "action" && reader.peek() !== JsonToken.NULL) {
                action = reader.nextString()
            } else {
                reader.skipValue()
            }
        }
        reader.endObject()

        var selection: String? = null
        var selArgs = arrayOf<String?>()

        // Preconditions: the message must have an owner whose type is user or device, and the
        // matching userId or deviceId must be non-null. Otherwise the !! checks here or on
        // selection below throw.
        if (owner!!.ownerType == "user") {
            selArgs = arrayOf(campaignId,
                    userId!!.toString() + "")
            selection = "campaignID = ? AND user = ?"

        } else if (owner.ownerType == "device") {
            selArgs = arrayOf(campaignId,
                    deviceId!!.toString() + "")
            selection = "campaignID = ? AND device = ?"
        }

        // requireNoNulls throws when campaign_id was absent or null, so every message also needs a
        // campaign id.
        val item = co.syvitro.opal.sdk.database.TBOpalBaseDatabaseObject.selectSingle(InboxItem::class.java, "Inbox",
                selection!!, selArgs.requireNoNulls(), null) as InboxItem?

        val newItem: InboxItem
        // Example: if the server sends deletedAt 50 for a campaign with no local row, null is
        // returned and nothing is stored. If a local row exists, it is deleted and null is still
        // returned.
        if (item == null) {
            if (deletedAt != 0L)
                return null
            else
                newItem = InboxItem.getOrCreateInboxItem(null)
        } else {
            if (deletedAt > 0) {
                item.delete()
                return null
            }

            newItem = item
        }

        // Rows without a ServerStatus link get one before their status is set below.
        if (newItem.getServerStatusId() == null) {
            newItem.setServerStatus()
        }

        // Status becomes false when this device has read or deleted a message that the server
        // still reports as unread or undeleted, unless the category is 1. Example: server readAt
        // 0, local readAt 30, category 2 gives setStatusFalse. The same message with category 1
        // gives setStatusOK.
        if ((readAt == 0L && newItem.readAt > 0 || deletedAt == 0L && newItem.deletedAt > 0) && category != 1) {
            newItem.setStatusFalse()
        } else {
            newItem.setStatusOK()
        }

        newItem.contentValues.put("title", title)

        // An image URL that is empty or the literal text null leaves any stored image value
        // unchanged.
        if (!UtilitiesHelper.isEmpty(imageURL) && imageURL != "null")
            newItem.contentValues.put("image", imageURL)

        newItem.contentValues.put("campaignID", campaignId)
        newItem.contentValues.put("createdAt", createdAt)
        newItem.setExpiresAt(expiresAt)
        newItem.contentValues.put("extra", extra)
        newItem.owner = owner
        newItem.setText(text)
        newItem.contentValues.put("url", url)

        // The server only fills read and delete times that are still 0, so a local value wins once
        // set. Example: local readAt 30 and server readAt 45 keep 30.
        if (newItem.readAt == 0L)
            newItem.readAt = readAt

        if (newItem.deletedAt == 0L)
            newItem.deletedAt = deletedAt

        newItem.category = category
        val itemOwner = newItem.owner
        // The user column is written only for user-owned messages, while device is written for
        // every message.
        if (itemOwner != null) {
            if (itemOwner.ownerType == "user") {
                newItem.contentValues.put("user", userId)
            }
        }

        newItem.contentValues.put("device", deviceId)

        newItem.contentValues.put("action", action)
        newItem.contentValues.put("actionType", actionType)

        return newItem
    }

    /**
     * Deletes every Inbox row whose expiresAt is nonzero and below time, one row at a time. Rows
     * with expiresAt 0 never expire. Example: time 100 removes a row with expiresAt 99 but keeps
     * one with expiresAt 100.
     */
    fun deleteExpiredItems(time: Long) {
        Logger.internal().d(TAG, "Delete Expired Inbox Items")
        val items = co.syvitro.opal.sdk.database.TBOpalBaseDatabaseObject.select(InboxItem::class.java, "Inbox",
                "expiresAt > 0 AND expiresAt < ?",
                arrayOf<String>(time.toString() + "")) as ArrayList<InboxItem>?

        if (items != null) {
            for (item in items) {
                item.delete()
            }
        }
    }

    /**
     * Rebuilds messages from two queries. The first takes this device's rows that have no user.
     * The second, when a user is active, takes that user's rows regardless of device. Rows with an
     * empty title are skipped, a row that fails conversion is skipped alone, and the list is
     * sorted newest first. If the application lookup throws TBOpalException, the list returned may
     * be empty or unsorted.
     */
    fun loadMessages(): ArrayList<InboxMessage> {
        messages = ArrayList<InboxMessage>()

        var items: ArrayList<InboxItem>? = null
        var userItems:  ArrayList<InboxItem>? = null
        try {
            val application = TBOpalManager.getInstance().currentApplicationOrThrow
            val deviceId = application.deviceId
            val userId = application.activeUserId

            items = co.syvitro.opal.sdk.database.TBOpalBaseDatabaseObject.select(InboxItem::class.java, "Inbox",
                    "device = ? AND deletedAt = 0 AND category is not NULL AND user is NULL",
                    arrayOf<String>(deviceId!!.toString() + "")) as ArrayList<co.syvitro.opal.sdk.database.InboxItem>?

            if (userId != null) {
                userItems = co.syvitro.opal.sdk.database.TBOpalBaseDatabaseObject.select(InboxItem::class.java, "Inbox",
                        "deletedAt = 0 AND category is not NULL AND user = ?",
                        arrayOf(userId.toString() + "")) as ArrayList<co.syvitro.opal.sdk.database.InboxItem>?
            }

            if (items != null) {

                Logger.internal().d(TAG, "deviceList size: " + items.size)
                for (item in items) {
                    try {
                        if (!UtilitiesHelper.isEmpty(item.getTitle()))
                            messages.add(toInboxMessage(item))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }

            if (userItems != null) {
                Logger.internal().d(TAG, "userList size: " + userItems.size)
                for (item in userItems) {
                    try {
                        if (!UtilitiesHelper.isEmpty(item.getTitle()))
                            messages.add(toInboxMessage(item))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }

            Collections.sort(messages, MessageDateComparator())
        } catch (e: TBOpalException) {

        }

        return messages
    }

    /**
     * Copies display fields from the row's content values. A message is actionable when it has a
     * non-empty url, or when its actionType is among ActionHandler's actionable types; a row with
     * no actionType is checked as 0. An extra that is not valid JSON leaves message.extra unset.
     */
    fun toInboxMessage(item: InboxItem): InboxMessage {
        val message = InboxMessage()
        message.createdAt = item.contentValues.getAsLong("createdAt")
        message.expiresAt = item.contentValues.getAsLong("expiresAt")
        message.title = item.getTitle()
        message.image = item.contentValues.getAsString("image")
        val noUrl = UtilitiesHelper.isEmpty(item.contentValues.getAsString("url"))
        // actionable when it has a url or an action type the handler supports
        message.isActionable = !noUrl || ActionHandler.getActionableTypes()
                .contains(if (item.contains("actionType")) item.contentValues.getAsInteger("actionType") else 0)
        try {
            if (item.getExtra() != null) {
                message.extra = JSONObject(item.getExtra())
            }
        } catch (e: JSONException) {
        }
        message.itemID = item.id
        // A message counts as read once its readAt is above 0.
        message.isRead = item.readAt > 0
        message.text = item.contentValues.getAsString("text")
        return message
    }

    @Keep
    companion object {

        val TAG = InboxManager::class.java.simpleName
        private var sharedInstance: InboxManager? = null
        @JvmField
        var fetching: Boolean = false

        val instance: InboxManager
            get() {
                if (sharedInstance == null)
                    sharedInstance = InboxManager()

                return sharedInstance as InboxManager
            }

        /**
         * Queues FetchInboxAction on the executor, and any submit failure is silently ignored.
         */
        fun fetchInboxInternal() {
            try {
                TBOpalExecutor.submit(TBOpalRunnable(TAG, "fetchInboxInternal", FetchInboxAction))
            } catch (e: Exception) {

            }

        }

        /**
         * First reads server_time and deletes rows that expired before it. Then it reparses the
         * whole response from its string form with JsonReader and saves the returned rows in one
         * call. The two steps are guarded separately, so a missing server_time only skips the
         * expiry cleanup. Any error in the second step is printed, and nothing is saved.
         */
        internal fun handleInboxResponse(manager: InboxManager?, response: JSONObject) {
            try {
                manager!!.serverTime = response.getLong("server_time")

                if (UtilitiesHelper.isNotEmpty(manager!!.serverTime.toString() + ""))
                    manager!!.deleteExpiredItems(manager!!.serverTime)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            try {
                // The response is turned back into UTF-8 bytes so the streaming parser can read
                // it. parseInbox reads server_time again and sets serverTime a second time.
                val inputStream = ByteArrayInputStream(response.toString().toByteArray(charset("UTF-8")))
                val reader = JsonReader(InputStreamReader(inputStream, "UTF-8"))
                val list: ArrayList<InboxItem>
                try {
                    list = manager!!.parseInbox(reader)
                } finally {
                    // The reader is closed even when parseInbox throws.
                    reader.close()
                }

                // An empty parse result skips the save entirely.
                if (list.size > 0) {
                    co.syvitro.opal.sdk.database.TBOpalBaseDatabaseObject.saveAll(list)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }
}
