/*
 * Keeps one row of the ServerStatus table in the inherited ContentValues. The row holds a status
 * of 1, 0 or -1, the owner's model type, a time in seconds and an error counter. Both secondary
 * constructors insert the row at once, and updateStatus later rewrites the same row by its Id.
 */
package co.syvitro.opal.sdk.database

import android.content.ContentValues

import androidx.annotation.Keep

import co.syvitro.opal.sdk.util.Statics
import co.syvitro.opal.sdk.util.helper.UtilitiesHelper

class ServerStatus() : TBOpalBaseDatabaseObject("ServerStatus"), Tables {

    /**
     * Each getter returns a non-null value, so reading a key that was never set or loaded throws.
     * No constructor here sets errorCounter.
     */
    var parentType: Int
        get() = contentValues.getAsInteger("parentType")
        set(parentType) {
            contentValues.put("parentType", parentType)
        }

    var status: Int
        get() = contentValues.getAsInteger("status")
        set(status) {
            contentValues.put("status", status)
        }

    var lastUpdated: Long
        get() = contentValues.getAsLong("lastUpdated")
        set(lastUpdated) {
            contentValues.put("lastUpdated", lastUpdated)
        }

    var errorCounter: Int
        get() = contentValues.getAsInteger("errorCounter")
        set(errorCounter) {
            contentValues.put("errorCounter", errorCounter)
        }

    val isFalse: Boolean
        get() = status == SERVER_STATUS_FALSE

    val isPending: Boolean
        get() = status == SERVER_STATUS_PENDING

    val isOK: Boolean
        get() = status == SERVER_STATUS_TRUE

    override val type: Int
        get() = TBOpalBaseDatabaseObject.MODEL_TYPE_SERVER_STATUS

    /**
     * Status starts at -1 (false). save() runs before the constructor returns, so the row exists
     * when the caller gets the object, and so does its Id if the insert worked.
     */
    constructor(parentType: Int) : this() {
        this.parentType = parentType
        this.status = SERVER_STATUS_FALSE
        this.lastUpdated = UtilitiesHelper.currentTimeSeconds()
        save()
    }

    constructor(parentType: Int, status: Int) : this() {
        this.parentType = parentType
        this.status = status
        this.lastUpdated = UtilitiesHelper.currentTimeSeconds()
        save()
    }

    /**
     * Because the Id was set at construction or load, save() updates the existing row instead of
     * inserting a new one.
     */
    fun updateStatus(status: Int) {
        lastUpdated = UtilitiesHelper.currentTimeSeconds()
        this.status = status
        save()
    }

    @Keep
    companion object {
        const val SERVER_STATUS_TRUE = 1
        const val SERVER_STATUS_FALSE = -1
        const val SERVER_STATUS_PENDING = 0

        /**
         * When no row matches, selectSingle returns null and the cast to the non-null type throws.
         */
        fun getServerStatusWithId(id: Long): ServerStatus {
            return TBOpalBaseDatabaseObject.selectSingle(ServerStatus::class.java, "ServerStatus", "Id = ?", arrayOf(java.lang.Long.toString(id)), null) as ServerStatus
        }

        /**
         * Sets stale pending rows to -1 and leaves lastUpdated as it is. With a timeout of 60 and
         * a current time of 1000 the cutoff is 940, so a pending row updated at 939 is reset and
         * one updated at 940 is kept.
         */
        fun performMaintenance() {
            val values = ContentValues()
            values.put("status", SERVER_STATUS_FALSE)

            val time = UtilitiesHelper.currentTimeSeconds() - Statics.REQUEST_TIMEOUT

            TBOpalBaseDatabaseObject.updateTable("ServerStatus", values, "status = ? AND lastUpdated < ?", arrayOf(Integer.toString(SERVER_STATUS_PENDING), java.lang.Long.toString(time)))
        }
    }
}
