/*
 * Turns either a server error payload or a caught Throwable into display data: a type code,
 * drawable and string resource ids, and flags. The Throwable constructor runs setType, which maps
 * network failures, NoDataException and DashboardConfigurationException onto these fields.
 * getMessage then chooses the text from the flags setType left, falling back to the server message
 * and then to a generic string.
 */
package gr.selmetix.common.model

import android.content.Context

import com.google.gson.annotations.SerializedName

import gr.selmetix.mobilebroadband.R
import gr.selmetix.mobilebroadband.util.DashboardConfigurationException
import gr.selmetix.mobilebroadband.util.NoDataException

import java.io.Serializable
import java.net.SocketTimeoutException
import java.net.UnknownHostException

open class WError : Serializable {
    @SerializedName(value = "code", alternate = ["errorCode"])
    var code: String? = null

    @SerializedName(value = "message", alternate = ["errorMessage"])
    var message: String? = null

    var encryptedMsisdn: String? = null

    /**
     * Stays 0 when the object is built without a Throwable or the Throwable matches no case in
     * setType.
     */
    var type: Int = 0
        private set

    var imageResId: Int = R.drawable.ic_empty_error
    var title: Int = R.string.error_generic_title

    var errorLevel: Int? = 0

    var isNetwork: Boolean = false

    var isNoData: Boolean = false

    var noDataType: Int = 0

    var actionTitle: Int? = null
        private set

    private var throwable: Throwable? = null
    private var messageResId: Int = 0

    constructor()

    constructor(throwable: Throwable) {
        this.throwable = throwable
        setType()
    }

    /**
     * Resets the image and title to the generic error first, so an unmatched Throwable still shows
     * the generic look. Each matched branch then overrides these values, and a NoDataException
     * copies all of its display values.
     */
    private fun setType() {
        imageResId = R.drawable.ic_empty_error
        title = R.string.error_generic_title
        throwable.let { t ->
            when (t) {
                is UnknownHostException,
                is SocketTimeoutException -> {
                    isNetwork = true
                    title = R.string.error_no_connection_title
                    type = TYPE_NETWORK
                    imageResId = R.drawable.ic_empty_nointernet
                    actionTitle = R.string.try_again
                }
                is NoDataException -> {
                    isNoData = true
                    type = TYPE_EMPTY
                    noDataType = t.noDataType
                    title = t.title
                    imageResId = t.imageResId
                    actionTitle = t.actionTitle
                    messageResId = t.messageResId
                }
                is DashboardConfigurationException -> type = TYPE_CONFIGURATION
            }
        }
    }

    /**
     * The order matters. Network wins first, then no-data, whose cast depends on setType setting
     * isNoData only for a NoDataException. Text from the exception beats its resource id, and the
     * server message is used only when neither flag is set.
     */
    fun getMessage(context: Context) = when {
        isNetwork -> context.getString(R.string.error_no_connection_message)
        isNoData -> (throwable as NoDataException).let {
            when {
                !it.messageText.isNullOrEmpty() -> it.messageText!!
                else -> context.getString(it.messageResId)
            }
        }
        !message.isNullOrEmpty() -> message!!
        else -> context.getString(R.string.error_generic_message)
    }

    object ErrorCode {
        const val INACTIVE_ACCOUNT = "Login_Other"
        const val LOGIN_INVALID_CREDENTIALS = "14006"
        const val BUNDLE_INSUFFICIENT_BALANCE = "7047"
        const val CHANGE_PASSWORD_WRONG_PASSWORD = "ChangePassword_InvalidOldPassword"
    }

    companion object {
        const val TYPE_NETWORK = 1
        const val TYPE_EMPTY = 5
        const val TYPE_CONFIGURATION = 6
        const val TYPE_LOGIN = 7
    }
}
