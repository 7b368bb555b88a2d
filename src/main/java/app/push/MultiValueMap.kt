/*
 * Wraps a map from each key to a list of values. Two instances are equal only when they are of
 * exactly the same class and their maps hold equal keys and lists, and hashCode follows the map so
 * it stays consistent with equals.
 */
package app.push

import java.util.HashMap

class MultiValueMap<K, V> {
    val values: MutableMap<K, MutableList<V>> = HashMap()

    public override fun equals(obj: Any?): Boolean {
        if (this === obj) {
            return true
        }
        if (obj == null) {
            return false
        }
        if (javaClass != obj.javaClass) {
            return false
        }
        val other = obj as MultiValueMap<*, *>
        return if (values == null) {
            other.values == null
        } else values == other.values
    }

    override fun hashCode(): Int {
        return values.hashCode()
    }
}
