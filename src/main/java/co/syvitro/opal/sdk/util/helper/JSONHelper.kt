/*
 * Copies a JSONArray without one index: for [a, b, c] and index 1 the result is [a, c].
 */
package co.syvitro.opal.sdk.util.helper

import org.json.JSONArray

object JSONHelper {
    /** A copy of the array without the element at index. */
    fun remove(index: Int, array: JSONArray): JSONArray {
        val copy = JSONArray()
        for (i in 0 until array.length()) {
            // An index out of range matches nothing, so the copy keeps every element.
            if (i != index) copy.put(array.get(i))
        }
        return copy
    }
}
