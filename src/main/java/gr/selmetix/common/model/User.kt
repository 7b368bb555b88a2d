/*
 * Holds the signed-in user's account data as parsed by Gson, which accepts both lower-camel and
 * capitalised JSON keys through the alternates. The password exists in two forms, a plain backing
 * field and an AES-encrypted, Base64-encoded copy under "Password". Setting the password fills
 * both, and reading it falls back to decrypting the stored copy. Display helpers build titles from
 * msisdn, userName and loginType, and isActiveUser checks this record against
 * WApplication.currentUser.
 */
package gr.selmetix.common.model

import android.util.Base64

import com.google.gson.annotations.SerializedName

import gr.selmetix.common.WApplication

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * The Authenticated User of the application
 */
class User : WModel() {

    @SerializedName(value = "username", alternate = ["UserName"])
    var userName: String = ""

    @SerializedName(value = "msisdn", alternate = ["MSISDN"])
    var msisdn: String = ""

    @SerializedName(value = "encryptedMsisdn", alternate = ["EncryptMSISDN"])
    var encryptedMSISDN: String = ""

    @SerializedName(value = "email", alternate = ["UserEmail"])
    var email: String? = null

    @SerializedName("Password")
    var encryptedPassword: String? = null

    /**
     * When the plain value is blank, every read decrypts encryptedPassword, so a user parsed from
     * JSON, where only "Password" is filled, still yields a password.
     */
    var password: String? = null

        get() {
            return if (!field.isNullOrBlank()) {
                field
            } else {
                (
                        // Decode the Base64 string to a byte array
                        // Decrypt with AES
                        // Decode the result as UTF-8
                        try {
                            val rawBytes: ByteArray = Base64.decode(encryptedPassword, Base64.DEFAULT)

                            val skeySpecs = SecretKeySpec(
                                    "YOUR_AES_KEY_16B".toByteArray(),
                                    "AES"
                            )
                            val decipher = Cipher.getInstance("AES")
                            decipher.init(Cipher.DECRYPT_MODE, skeySpecs)
                            decipher.doFinal(rawBytes).toString(Charsets.UTF_8)
                        } catch (e: Exception) {
                            // Any exception from decoding or decrypting, including a null
                            // encryptedPassword, gives null instead of propagating.
                            null
                        }
                        )
            }
        }

        set(value) {
            // Assigning null does nothing, leaving both the plain field and encryptedPassword as
            // they were.
            value?.let {

                encryptedPassword =
                        // Encode String to Byte array
                        // Encrypt with AES
                        // Base64-encode the encrypted bytes
                        try {
                            val rawBytes: ByteArray = it.toByteArray(Charsets.UTF_8)

                            val skeySpecs = SecretKeySpec(
                                    "YOUR_AES_KEY_16B".toByteArray(),
                                    "AES"
                            )
                            val encipher = Cipher.getInstance("AES")
                            encipher.init(Cipher.ENCRYPT_MODE, skeySpecs)
                            Base64.encodeToString(encipher.doFinal(rawBytes), Base64.DEFAULT)
                        } catch (e: Exception) {
                            // If encryption throws, encryptedPassword becomes null while the plain
                            // value below is still stored.
                            null
                        }

                // Storing the plain value lets later reads return it directly without decrypting.
                field = it
            }
        }

    @SerializedName(value = "userProfileImage", alternate = ["UserProfileImage"])
    var profileImage: String? = null

    @SerializedName("UserToken")
    var userToken: String? = null

    var competitionMessage: String? = null
        private set

    var lastLogin: Long? = 0L
    var config: String? = null



    // login_type = {0, 1} where:
    //  0) User with username and password
    //  1) User with one-time passwords
    @SerializedName("LoginType")
    var loginType: Int? = LOGIN_TYPE_PASSWORD

    val title: String get() = msisdn

    val subtitle: String? get() = when (loginType) {
        LOGIN_TYPE_PASSWORD -> userName
        else -> null
    }

    /**
     * True for a null loginType and for any value other than LOGIN_TYPE_PASSWORD, such as 1.
     */
    val isOTP: Boolean
        get() = loginType == null || loginType != LOGIN_TYPE_PASSWORD

    /**
     * For example, msisdn "6900000000", userName "nick" and loginType 0 give "6900000000 (nick)",
     * while OTP users get just the msisdn.
     */
    val fullTitle: String
        get() = when {
            isOTP -> title
            else -> title + " ($subtitle)"
        }

    companion object {
        const val LOGIN_TYPE_PASSWORD = 0
        const val LOGIN_TYPE_OTP = 1
    }

    /**
     * Matches msisdn case-insensitively, and is false when this msisdn is empty or no current user
     * is set.
     */
    val isActiveUser: Boolean
        get() = (!msisdn.isNullOrEmpty()) &&
                WApplication.currentUser
                        ?.let { activeUser ->
                            msisdn.equals(activeUser.msisdn, true)
                        } ?: false

}
