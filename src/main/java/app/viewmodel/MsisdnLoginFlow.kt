/*
 * Logs in by phone number and one-time code in two calls: the first yields a token, and the second
 * trades it for the user. Either failure goes to the owner's error handler and ends the flow.
 */
package app.viewmodel

import app.network.ApiResult
import gr.selmetix.common.io.network.model.MobileLoginRequest
import gr.selmetix.common.io.network.model.MsisdnLoginRequest
import gr.selmetix.common.model.GenericLoginResponse
import gr.selmetix.common.model.User

internal class MsisdnLoginFlow(
    private val owner: SessionViewModel,
    private val msisdn: String,
    private val otp: String,
    private val email: String,
    private val newsletter: Boolean,
    private val emailRequired: Boolean,
) {
    suspend operator fun invoke() {
        val loginResponse =
            owner.service.msisdnLogin(
                MsisdnLoginRequest(msisdn, otp, email, newsletter, emailRequired),
            )
        if (loginResponse !is ApiResult.Success<*>) {
            SessionViewModel.propagateError(owner, loginResponse)
            return
        }
        val token = (loginResponse.body as GenericLoginResponse).token
        val userResponse = owner.service.mobileLogin(token, MobileLoginRequest(true))
        if (userResponse is ApiResult.Success<*>) {
            val user = userResponse.body as User
            // The token and OTP login type are set before handleLoginSuccess and refreshUserStatus
            // run, so both see them on the user.
            user.userToken = token
            user.loginType = User.LOGIN_TYPE_OTP
            SessionViewModel.handleLoginSuccess(owner.application, owner.userHelper, user, null)
            owner.refreshUserStatus(user)
        } else {
            SessionViewModel.propagateError(owner, userResponse)
        }
    }
}
