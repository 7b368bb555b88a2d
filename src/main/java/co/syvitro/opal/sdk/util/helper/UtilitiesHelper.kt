/*
 * Null-aware string, time, JSON and rounding helpers. JSONObject.put with a plain null removes the
 * key, so getStringOrJSONObjectNULL passes JSONObject.NULL to keep the key with a JSON null.
 */
package co.syvitro.opal.sdk.util.helper

import org.json.JSONObject
import java.math.BigDecimal
import java.math.RoundingMode

object UtilitiesHelper {
    @JvmStatic
    fun isEmpty(s: String?): Boolean = s == null || s.isEmpty()

    @JvmStatic
    fun isNotEmpty(s: String?): Boolean = !isEmpty(s)

    @JvmStatic
    fun currentTimeSeconds(): Long = System.currentTimeMillis() / 1000

    /** The value, or JSON null in its place. */
    @JvmStatic
    fun getStringOrJSONObjectNULL(s: String?): Any = s ?: JSONObject.NULL

    /**
     * These are plain equality checks, so two nulls compare equal.
     */
    fun compareStringParameters(a: String?, b: String?): Boolean = a == b
    fun compareLongParameters(a: Long?, b: Long?): Boolean = a == b
    fun compareIntParameters(a: Int?, b: Int?): Boolean = a == b
    fun compareBooleanParameters(a: Boolean?, b: Boolean?): Boolean = a == b

    /**
     * BigDecimal(double) keeps the exact binary value, so round(2.675, 2) gives 2.67, because
     * 2.675 is stored slightly below 2.675.
     */
    fun round(value: Double, places: Int): Double = BigDecimal(value).setScale(places, RoundingMode.HALF_UP).toDouble()
}
