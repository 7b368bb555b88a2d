/*
 * Gson-mapped layout record: user_id, layout_id, timestamp and content map to JSON keys, while
 * isFree and isDraft have no SerializedName and keep their own names.
 */
package gr.selmetix.common.configuration.model

import com.google.gson.annotations.SerializedName
import gr.selmetix.common.model.WModel

class Configuration(@SerializedName("user_id") var userId: String) :
    WModel() {
    @SerializedName("layout_id")
    var id: String? = null

    @SerializedName("timestamp")
    var timestamp: Long? = 0

    @SerializedName("content")
    var content: String? = null

    var isFree: Boolean? = false
    var isDraft: Boolean? = false
}
