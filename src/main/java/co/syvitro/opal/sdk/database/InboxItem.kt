/*
 * Wraps one row of the "Inbox" table, with every column held in contentValues. Getters read a
 * column and setters only write into contentValues, so nothing is stored until save() is called.
 * The companion finds rows by row Id or by campaignID, and both lookups skip rows whose category
 * is NULL. getOrCreateInboxItem falls back to creating and saving a new row when none is found.
 * cleanInboxTable removes rows that are marked deleted and whose ServerStatus row has status 1.
 */
package co.syvitro.opal.sdk.database

import androidx.annotation.Keep
import co.syvitro.opal.sdk.push.model.Owner
import co.syvitro.opal.sdk.util.helper.Logger
import co.syvitro.opal.sdk.util.helper.UtilitiesHelper

class InboxItem : TBOpalDatabaseObject("Inbox") {

    override val type: Int get() {
        return MODEL_TYPE_INBOX_ITEM
    }

    val campaignId: String? get() {
        return contentValues.getAsString("campaignID")
    }

    fun setExpiresAt(expiresAt: Long) {
        contentValues.put("expiresAt", expiresAt)
    }

    /**
     * A missing deletedAt column reads as 0, and 0 means not deleted. cleanInboxTable only removes
     * rows where this value is above 0.
     */
    var deletedAt: Long get() {
        return if (contentValues.containsKey("deletedAt")) contentValues.getAsLong("deletedAt") else 0
    }

    set(deletedAt) {
        contentValues.put("deletedAt", deletedAt)
    }

    fun getExtra(): String? {
        return contentValues.getAsString("extra")
    }

    /**
     * Plain field kept outside contentValues, so save() does not write it and a row loaded from
     * the database starts with null here.
     */
    var owner: Owner? = null

    var readAt: Long get() {
        return if (contentValues.containsKey("readAt")) contentValues.getAsLong("readAt") else 0
    }

    set(readAt) {
        contentValues.put("readAt", readAt)
    }

    fun getTitle(): String? {
        return contentValues.getAsString("title")
    }

    fun setText(text: String?) {
        contentValues.put("text", text)
    }

    /**
     * Resolved only when the column exists and its string form is not empty. The id is then looked
     * up against the current application, so an unknown id still gives whatever User.getUserWithId
     * returns.
     */
    val user: User? get() {
        return if (contains("user") && !UtilitiesHelper.isEmpty(contentValues.getAsString("user"))) {
            User.getUserWithId(contentValues.getAsLong("user"), TBOpalManager.getInstance().currentApplication)
        } else {
            null
        }
    }

    /**
     * A missing category reads as -1.
     */
    var category: Int get() {
        return if (contains("category")) contentValues.getAsInteger("category") else -1
    }

    set(category) {
        contentValues.put("category", category)
    }

    fun setDevice(deviceId: Long?) {
        contentValues.put("device", deviceId)
    }

    @Keep
    companion object {

        private val TAG = InboxItem::class.java.simpleName

        /**
         * Picks rows with deletedAt > 0 and category other than 1, joined to ServerStatus rows
         * with status 1, and deletes each one through delete(). A null query result deletes
         * nothing.
         */
        fun cleanInboxTable() {
            var items =
                rawQuery(
                    InboxItem::class.java,
                    "SELECT * FROM Inbox JOIN ( SELECT ServerStatus.Id AS ServerStatusId FROM ServerStatus WHERE ServerStatus.status = 1 ) ServerStatus ON Inbox.serverStatus = ServerStatusId  WHERE deletedAt > 0 AND category !=1 ;"
                ) as ArrayList<InboxItem>?

            items?.let {
                for (item in it) {
                    item.delete()
                }
            }

        }

        fun emptyTable() {
            TBOpalBaseDatabaseObject.emptyTable("Inbox")
        }

        fun getInboxItem(id: Long) : InboxItem ?{
            Logger.internal().d(TAG, "getInboxItem")
            // Because of the "category is not NULL" filter, a row with this Id but no category
            // gives null.
            return selectSingle(InboxItem::class.java, "Inbox", "category is not NULL AND Id = ?", arrayOf(id.toString()), null) as InboxItem?
        }

        /**
         * Returns the stored InboxItem with the provided campaignID from the Opal database, or creates and
         * returns a new one.
         *
         * @param campaignID The identifier for the InboxItem for which you are searching.
         * @return The identified InboxItem, or a new one if none was found.
         */
        fun getOrCreateInboxItem(campaignID: String ?): InboxItem{
            Logger.internal().d(TAG, "getOrCreateInboxItem")

            // A null campaignID skips the lookup, so every such call creates and saves a new row.
            var item: InboxItem? = if (campaignID != null) {
                getInboxItem(campaignID)
            } else {
                null
            }

            if (item == null) {
                // A new row gets readAt, deletedAt and expiresAt of 0 and a server status, and is
                // saved before it is returned. Category is left unset, and both lookups require a
                // category, so this row cannot be found again until a category is stored.
                item = InboxItem()
                item.setDevice(TBOpalManager.getInstance().currentApplication.deviceId)
                item.readAt = 0
                item.deletedAt = 0
                item.setExpiresAt(0)
                item.setServerStatus()

                item.contentValues.put("campaignID", campaignID)
                item.save()
            }

            return item
        }

        /**
         * Returns the stored InboxItem with the provided campaignID from the Opal database.
         *
         * @param campaignID The identifier for the InboxItem for which you are searching.
         * @return The identified InboxItem, or null if none.
         */
        fun getInboxItem(campaignID: String): InboxItem? {
            Logger.internal().d(TAG, "getOrCreateInboxItem")

            // Returns the single matching row, or null, under the same category filter as the Id
            // lookup.
            return selectSingle(InboxItem::class.java, "Inbox", "category is not NULL AND campaignID = ?", arrayOf(campaignID), null) as InboxItem?
        }
    }

}
