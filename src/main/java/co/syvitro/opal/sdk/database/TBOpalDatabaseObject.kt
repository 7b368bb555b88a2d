/*
 * Adds to the base model a link to one ServerStatus row, stored as that row's Id in the
 * serverStatus column. The status setters create the row on first use and save the owner so the
 * link is stored. After that they update the linked row in place. delete removes the owner and its
 * status row together.
 */
package co.syvitro.opal.sdk.database

import android.content.ContentValues

import co.syvitro.opal.sdk.util.helper.UtilitiesHelper

abstract class TBOpalDatabaseObject(table: String) : TBOpalBaseDatabaseObject(table) {

    /**
     * Null when the column is missing or holds null, since contains checks both.
     */
    fun getServerStatusId(): Long? {
        if (contains("serverStatus"))
            return contentValues.getAsLong("serverStatus")

        return null
    }

    /**
     * Both deletes share one transaction, so they commit together.
     */
    override fun delete() {
        try {
            val statusId = getServerStatusId()
            db.beginTransaction()
            super.delete()
            if (statusId != null) db.delete("ServerStatus", "Id = ?", arrayOf(statusId.toString()))
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            db.endTransaction()
        }
    }

    val serverStatus: ServerStatus?
        get() {
            if (contains("serverStatus")) {
                val statusId = contentValues.getAsLong("serverStatus")

                return ServerStatus.getServerStatusWithId(statusId)
            }

            return null
        }

    /**
     * The new ServerStatus saves itself in its constructor, so its id is already known here. The
     * owner's map changes but is not saved.
     */
    private fun setServerStatus(status: Int): ServerStatus {
        val serverStatus = ServerStatus(type, status)
        contentValues.put("serverStatus", serverStatus.id)

        return serverStatus
    }

    fun setServerStatus(): ServerStatus {
        val serverStatus = ServerStatus(type)
        contentValues.put("serverStatus", serverStatus.id)

        return serverStatus
    }

    /**
     * When a link exists, the row is updated directly in the table with a fresh lastUpdated.
     * Without one, a new row is made and the owner is saved so the link is stored.
     */
    private fun updateServerStatus(status: Int) {
        val ss = serverStatus
        val statusId = getServerStatusId()

        if (statusId != null) {
            val values = ContentValues()
            values.put("lastUpdated", UtilitiesHelper.currentTimeSeconds())
            values.put("status", status)
            updateTable("ServerStatus", values, "Id = ?", arrayOf(statusId.toString()))
        } else if (ss != null) {
            ss.updateStatus(status)
        } else {
            setServerStatus(status)
            save()
        }
    }

    fun setStatusFalse() {
        updateServerStatus(ServerStatus.SERVER_STATUS_FALSE)
    }

    fun setStatusOK() {
        updateServerStatus(ServerStatus.SERVER_STATUS_TRUE)
    }

    fun setStatusPending() {
        updateServerStatus(ServerStatus.SERVER_STATUS_PENDING)
    }

    abstract override val type: Int

}
