/*
 * Records each campaign ID it sees in the PushCampaign table so repeats can be detected, keeping
 * at most ten rows and dropping the oldest by Id.
 */
package co.syvitro.opal.sdk.database

import android.database.DatabaseUtils
import androidx.annotation.Keep

class PushCampaign : TBOpalBaseDatabaseObject("PushCampaign") {

    override val type: Int get() {
        return -1
    }

    @Keep
    companion object {

        private fun maintainTable() {
            // Runs after each insert, so an 11th row causes the row with the smallest Id to be
            // deleted, leaving 10. Only one row is removed per call.
            if (DatabaseUtils.queryNumEntries(db, "PushCampaign") > 10) {
                val id = longForQuery("SELECT Id FROM PushCampaign ORDER BY Id LIMIT 1;")
                deleteFromTable("PushCampaign", "Id = ?", arrayOf(java.lang.Long.toString(id)))
            }
        }

        /**
         * Returns true when the ID is already recorded. Otherwise it records the ID and returns
         * false, so a second call with the same ID returns true, unless the row was dropped by
         * maintainTable in between.
         */
        fun campaignExists(campaignID: String): Boolean {
            var push = selectSingle(
                PushCampaign::class.java, "PushCampaign", "campaignID = ? ", arrayOf(campaignID),
                null
            ) as PushCampaign?
            if (push != null) {
                return true
            }
            push = PushCampaign()
            push.contentValues.put("campaignID", campaignID)
            push.save()
            maintainTable()
            return false
        }
    }
}
