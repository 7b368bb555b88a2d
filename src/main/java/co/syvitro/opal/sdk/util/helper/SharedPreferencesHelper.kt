/*
 * Stores the features JSON as a string in the private opal_sdk preferences file.
 */
package co.syvitro.opal.sdk.util.helper

import android.content.Context
import co.syvitro.opal.sdk.Opal
import org.json.JSONObject

/**
 * The SDK's settings kept in the app's shared preferences.
 */
object SharedPreferencesHelper {
    private const val FEATURES = "features"

    private val preferences get() = Opal.ctx.getSharedPreferences("opal_sdk", Context.MODE_PRIVATE)

    /**
     * Null until a value is saved. A stored string that is not JSON makes JSONObject throw.
     */
    fun getOpalFeaturesConfiguration(): JSONObject? =
        preferences.getString(FEATURES, null)?.let { JSONObject(it) }

    fun setOpalFeaturesConfiguration(features: JSONObject) {
        // apply writes to disk in the background, and later reads see the new value at once.
        preferences.edit().putString(FEATURES, features.toString()).apply()
    }
}
