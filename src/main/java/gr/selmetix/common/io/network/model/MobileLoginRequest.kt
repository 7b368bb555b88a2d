/*
 * Login request that carries an OTP flag; it passes no user, so its caller is anonymous.
 */
package gr.selmetix.common.io.network.model

class MobileLoginRequest(private val otpLogin: Boolean) : BaseRequest(null)
