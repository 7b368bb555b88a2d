/*
 * Holds the token returned by a login call.
 */
package gr.selmetix.common.model

import com.google.gson.annotations.SerializedName

class GenericLoginResponse : WModel() {

    /**
     * Gson fills this from either key casing.
     */
    @SerializedName(value = "token", alternate = arrayOf("Token"))
    var token: String? = null
}
