/*
 * Login by number and OTP with an optional email and signup flags, always built without a user, so
 * the caller is anonymous.
 */
package gr.selmetix.common.io.network.model

class MsisdnLoginRequest(
    private val msisdn: String,
    private val otp: String,
    private val email: String?,
    private val newsLetterRegister: Boolean,
    private val createUser: Boolean
) : BaseRequest(null)
