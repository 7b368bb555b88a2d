/*
 * Catches a 401 answer to an API request, logs in again with the credentials stored for the user
 * named in a request header, and resends the request with the new cookie. The custom headers trbu
 * and trbu_spw are read, then removed before the request goes out. trbu picks a stored user by
 * encrypted msisdn, and a non-blank trbu_spw skips the session update. The companion retryCount is
 * shared by every instance and call, and caps refresh attempts until a resend gets a 2xx answer.
 */
package app.network

import android.app.Application
import app.di.API_URL
import app.elevation.click.UserHelper
import app.logging.AppLogger
import app.util.AppUtils
import app.viewmodel.SessionViewModel
import gr.selmetix.common.WApplication
import gr.selmetix.common.database.WDatabase
import gr.selmetix.common.io.network.model.CredentialsLoginRequest
import gr.selmetix.common.io.network.model.MobileLoginRequest
import gr.selmetix.common.model.User
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Interceptor for handling 401 errors and automatically refreshing the token.
 */
class TokenRefreshInterceptor : Interceptor {

    lateinit var service: ApiService
    lateinit var database : WDatabase
    lateinit var application : Application
    lateinit var userHelper: UserHelper

    override fun intercept(chain: Interceptor.Chain): Response {

        AppLogger.forClass(TokenRefreshInterceptor::class.java).log("intercept", retryCount.toString())

        // Dependencies are fetched from the application graph on each call and overwrite the
        // fields.
        val graph = WApplication.applicationComponent
        service = graph.serviceProvider.get()
        database = graph.databaseProvider.get()
        application = graph.application
        userHelper = graph.userHelperProvider.get()
        graph.appExecutorsProvider.get()

        var request = chain.request()

        val trbu_header = request.header("trbu")
        val trbu_spw_header = request.header("trbu_spw")
        val trbu_spw_boolean = trbu_spw_header != null && trbu_spw_header.isNotBlank()
        // The retry request is built from this stripped request, so neither send carries the
        // control headers.
        request = request.newBuilder().removeHeader("trbu").removeHeader("trbu_spw").build()
        val url = request.url

        var response: Response? = chain.proceed(request)
        if (response!!.code == 401) {
            // Retries happen only while retryCount is 0, 1 or 2; after three attempts without a
            // 2xx resend, later 401s come back unchanged.
            if (url.toString().contains(API_URL) && retryCount <= 2) {
                val user =
                    if (trbu_header != null && trbu_header.isNotBlank())
                        database.userDao().findByEncryptedMsisdn(trbu_header)
                    else
                        null

                if (user != null) {
                    // Password users are logged in again with their stored credentials, while OTP
                    // users are logged out with code -401.
                    if (!user.isOTP) {
                        retryCount++
                        val credentialsLoginResponse = service.credentialsLoginCall(
                            CredentialsLoginRequest(user.userName, user.password!!)
                        ).execute()
                        if (credentialsLoginResponse.isSuccessful) {
                            val userToken =
                                AppUtils.getAuthTokenCookie(credentialsLoginResponse)
                            val mobileLoginResponse =
                                service.mobileLoginCall(userToken, MobileLoginRequest(false))
                                    .execute()
                            if (mobileLoginResponse.isSuccessful) {
                                mobileLoginResponse.body()?.apply {
                                    this.userToken = userToken
                                    this.loginType = User.LOGIN_TYPE_PASSWORD
                                    // A non-blank trbu_spw skips the session update, but the
                                    // request is still resent with the new cookie.
                                    if (!trbu_spw_boolean) {
                                        SessionViewModel.handleLoginSuccess(application, userHelper,
                                            this, user.password!!
                                        )
                                    }
                                    val newRequestBuilder = request.newBuilder()
                                    // Any earlier Cookie header is replaced rather than added to.
                                    if (request.url.toString().contains(API_URL) && !userToken.isNullOrBlank()) {
                                        newRequestBuilder.removeHeader("Cookie")
                                        newRequestBuilder.addHeader("Cookie", userToken)
                                    }
                                    val newRequest = newRequestBuilder.build()
                                    // The 401 answer is closed before the call goes out again.
                                    response!!.close()
                                    response = chain.proceed(newRequest)
                                    // Only a 2xx resend resets the shared counter.
                                    if (response!!.code in 200..299){
                                        retryCount = 0
                                    }
                                }
                            }
                        } else {
                            // A failed credentials login logs out with code 401 and returns the
                            // first 401 answer.
                            userHelper.logout(application, 401)
                        }
                    } else {
                        userHelper.logout(application, -401)
                    }
                }
            }
        }
        // Non-401 answers, skipped retries and a failed mobile login all return the first
        // response.
        return response!!
    }

    companion object {
        var retryCount: Int = 0
    }
}
