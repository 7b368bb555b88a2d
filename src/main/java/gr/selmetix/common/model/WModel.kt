/*
 * Common base for server responses. Gson fills the error fields, the success flag and an optional
 * nested WError, accepting either capitalisation for "Error" and "success". Being Serializable, it
 * makes every extending model Serializable as well.
 */
package gr.selmetix.common.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

open class WModel : Serializable {

    @SerializedName("errorCode")
    var errorCode: Int? = null

    @SerializedName("errorMessage")
    var errorMessage: String? = null

    @SerializedName("errorLevel")
    var errorLevel: Int? = null

    /**
     * Success message from the server
     */
    @SerializedName("successMessage")
    var successMessage: String? = null

    @SerializedName(value = "Error", alternate = ["error"])
    var error: WError? = null

    open var message: String? = null

    @SerializedName(value = "success", alternate = ["Success"])
    var isSuccess: Boolean = false

}
