/*
 * Stores the application's preference tags as a JSON array string in the "tags" column. The
 * private constructor and updatePreferences both serialize a set, set the server status and save.
 * needsUpdate compares a new set with the stored tags and status. createPreferences builds a row
 * and links it to the current application, and getPending returns that row while its status is
 * false.
 */
package co.syvitro.opal.sdk.database

import androidx.annotation.Keep
import co.syvitro.opal.sdk.exception.TBOpalException
import co.syvitro.opal.sdk.exception.TBOpalValidationException
import co.syvitro.opal.sdk.util.helper.Logger
import org.json.JSONArray
import org.json.JSONException

class Preferences : TBOpalDatabaseObject {
    constructor() : super("Preferences") {}

    private constructor(preferencesSet: Set<String>) : this() {
        setTags(preferencesSetToJsonArray(preferencesSet).toString())
        setServerStatus()
        this.save()
    }

    /**
     * Malformed JSON is caught and logged, so the result holds only the entries read before the
     * error, possibly none.
     */
    private fun preferencesJSONArrayToSet(): Set<String> {
        val preferencesSet = HashSet<String>()
        val preferencesJSONArray: JSONArray
        try {
            preferencesJSONArray = JSONArray(getTags())
            for (i in 0 until preferencesJSONArray.length()) {
                preferencesSet.add(preferencesJSONArray.getString(i))
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return preferencesSet
    }

    fun needsUpdate(preferencesSet: Set<String>): Boolean {
        // Sets compare without order. With stored tags ["a","b"], input {"b","a"} and an OK status
        // this gives false. Any difference in tags, or a missing or non-OK status, gives true.
        return !preferencesJSONArrayToSet().equals(preferencesSet) || (this.serverStatus == null || this.serverStatus?.isOK != true)
    }

    fun updatePreferences(preferencesSet: Set<String>) {
        setTags(preferencesSetToJsonArray(preferencesSet).toString())
        // A false status makes getPending return this row until the status changes.
        setStatusFalse()
        this.save()
    }

    override val type: Int get() {
        return MODEL_TYPE_PREFERENCES
    }

    fun getTags(): String? {
        return contentValues.getAsString("tags")
    }

    fun setTags(tags: String?) {
        contentValues.put("tags", tags)
    }

    @Keep
    companion object {

        private val TAG = Preferences::class.java.simpleName

        private fun preferencesSetToJsonArray(preferencesSet: Set<String>): JSONArray {
            val preferencesJSONArray = JSONArray()
            for (tag in preferencesSet) {
                preferencesJSONArray.put(tag)
            }
            return preferencesJSONArray
        }

        @Throws(TBOpalException::class)
        fun validatePreferenceSet(preferencesSet: Set<String>?) {
            // Checks run in order: null, then element count, then each tag's byte length. Kotlin's
            // toByteArray uses UTF-8, so "é" counts as 2 bytes.
            preferencesSet ?: throw TBOpalValidationException("Object preferencesSet is null")
            if (preferencesSet.size > TBOpalValidationException.TBOpalValidationLimits.PREFERENCES_COUNT)
                throw TBOpalValidationException("preferenceSet object count exceeds limit")

            preferencesSet.forEach {
                if (it.toByteArray().size > TBOpalValidationException.TBOpalValidationLimits.PREFERENCE_SIZE_IN_BYTES)
                    throw TBOpalValidationException("preferenceSet size in bytes exceeds limit")
            }
        }

        fun getPreferencesWithId(id: Long): Preferences {
            // If no row has this Id, the non-null cast throws instead of returning null.
            return selectSingle(Preferences::class.java, "Preferences", "Id = ?", arrayOf(id.toString()), null) as Preferences
        }

        fun createPreferences(preferencesSet: Set<String>): Preferences {
            Logger.internal().d(TAG, "getOrCreatePreferences")

            // The private constructor has already saved the row, so the application can store its
            // link before saving itself.
            val preference = Preferences(preferencesSet)

            val currentApp = TBOpalManager.getInstance().currentApplication
            currentApp.preferences = preference
            currentApp.save()

            return preference
        }

        fun getPending(): Preferences? {
            val preferences: Preferences? = TBOpalManager.getInstance().currentApplication.preferences
            val status = preferences?.serverStatus
            if(status != null && status.isFalse) {
                return preferences
            }
            return null
        }
    }
}
