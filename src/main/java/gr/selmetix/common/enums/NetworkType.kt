/*
 * Network generations, each tied to a text label that can be looked up by value.
 */
package gr.selmetix.common.enums

import java.io.Serializable

enum class NetworkType(internal val value: String) : Serializable {
    TYPE_2G("2G"),
    TYPE_3G("3G"),
    TYPE_4G("4G"),
    TYPE_5G("5G");

    companion object {
        /**
         * @param value 2G, 3G, 4G, 5G
         */
        fun find(value: String?): NetworkType? {
            for (i in values()) {
                // Matches on the label, so find("4G") gives TYPE_4G, and null or unknown labels
                // give null.
                if (i.value == value) return i
            }
            return null
        }
    }
}
