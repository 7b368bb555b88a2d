/*
 * Declares the Retrofit POST endpoints for login, account status, schedule info, communication
 * settings, speeds, terms consent and speed tests. Each suspend method returns ApiResult, which
 * carries either the typed body or a WError. mobileLogin and credentialsLogin also have Call
 * variants that return Retrofit's plain Call, for callers that execute or enqueue the request
 * themselves. Calls after the login group send session headers built by the caller, and the two
 * speed-test calls add a third header.
 */
package app.network

import gr.selmetix.common.io.network.model.BaseRequest
import gr.selmetix.common.io.network.model.CredentialsLoginRequest
import gr.selmetix.common.io.network.model.MobileLoginRequest
import gr.selmetix.common.io.network.model.MsisdnLoginRequest
import gr.selmetix.common.io.network.model.MsisdnValidityCheckRequest
import gr.selmetix.common.io.network.model.bundles.UserStatusRequest
import gr.selmetix.common.io.network.model.misc.RetrieveScheduleInfoRequest
import gr.selmetix.common.io.network.model.misc.RetrieveSpeedsRequest
import gr.selmetix.common.io.network.model.misc.RetrieveWindStoresRequest
import gr.selmetix.common.io.network.model.misc.StartSpeedTestRequest
import gr.selmetix.common.io.network.model.misc.UpdateSpeedTestStatusRequest
import gr.selmetix.common.io.network.model.misc.UpdateTermsConsentRequest
import gr.selmetix.common.io.network.model.userSettings.UpdateCommunicationStatusRequest
import gr.selmetix.common.model.GenericLoginResponse
import gr.selmetix.common.model.GenericResponse
import gr.selmetix.common.model.GetCommunicationStatusResponse
import gr.selmetix.common.model.OtpLogin
import gr.selmetix.common.model.RetrieveScheduleInfoResponse
import gr.selmetix.common.model.RetrieveSpeedsResponse
import gr.selmetix.common.model.StartSpeedTestResponse
import gr.selmetix.common.model.User
import gr.selmetix.common.model.UserStatus
import gr.selmetix.common.model.WError
import gr.selmetix.common.model.WStores
import kotlin.jvm.JvmSuppressWildcards
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * Keeps the generated Java signatures free of wildcard types, so the generic types Retrofit reads
 * by reflection match the declared ones.
 */
@JvmSuppressWildcards
interface ApiService {

    /**
     * The suspend variants return ApiResult, so a call adapter of the ResultCallAdapter kind must
     * be registered. Non-2xx responses then arrive as ApiResult.Failure rather than being thrown.
     */
    @POST("/apiv2/login/mobileLogin")
    suspend fun mobileLogin(@Header("Cookie") token: String?, @Body request: MobileLoginRequest): ApiResult<User, WError>

    /**
     * Same endpoint as mobileLogin. The caller must execute or enqueue the Call, and a non-2xx
     * status shows up on the Response instead of as ApiResult.Failure.
     */
    @POST("/apiv2/login/mobileLogin")
    fun mobileLoginCall(@Header("Cookie") token: String?, @Body request: MobileLoginRequest): Call<User>

    /**
     * Sends no headers. Among the login group, only the two mobileLogin methods pass a Cookie
     * header.
     */
    @POST("/apiv2/login/credentialsLogin")
    suspend fun credentialsLogin(@Body request: CredentialsLoginRequest): ApiResult<GenericLoginResponse, WError>

    /**
     * Plain Call variant of credentialsLogin for the same endpoint and body.
     */
    @POST("/apiv2/login/credentialsLogin")
    fun credentialsLoginCall(@Body request: CredentialsLoginRequest): Call<GenericLoginResponse>

    @POST("/apiv2/windservices/retrieveWindStores")
    suspend fun retrieveWindStores(@Body request: RetrieveWindStoresRequest): ApiResult<WStores, WError>

    /**
     * Like msisdnLogin below, this sends only the request body, with no Cookie or trbu header.
     */
    @POST("/apiv2/login/msisdnValidityCheck")
    suspend fun checkMsisdnValidity(@Body request: MsisdnValidityCheckRequest): ApiResult<OtpLogin, WError>

    /**
     * Returns the same response type as credentialsLogin.
     */
    @POST("/apiv2/login/msisdnLogin")
    suspend fun msisdnLogin(@Body request: MsisdnLoginRequest): ApiResult<GenericLoginResponse, WError>

    /**
     * From here on, each call takes the session token as the Cookie header and the encrypted
     * MSISDN as the trbu header. A null header is left out of the request.
     */
    @POST("/apiv2/bundles/userStatus")
    suspend fun getUserStatus(@Header("Cookie") token: String?, @Header("trbu") encryptedMsisdn: String?, @Body request: UserStatusRequest): ApiResult<UserStatus, WError>

    @POST("/apiv2/prepaidcustomer/retrieveScheduleInfo")
    suspend fun retrieveScheduleInfo(@Header("Cookie") token: String?, @Header("trbu") encryptedMsisdn: String?, @Body request: RetrieveScheduleInfoRequest): ApiResult<RetrieveScheduleInfoResponse, WError>

    /**
     * The body is a plain BaseRequest with no endpoint-specific fields.
     */
    @POST("/apiv2/prepaidcustomer/getCommunicationStatus")
    suspend fun getCommunicationStatus(@Header("Cookie") token: String?, @Header("trbu") encryptedMsisdn: String?, @Body request: BaseRequest): ApiResult<GetCommunicationStatusResponse, WError>

    /**
     * Returns GenericResponse, the same type as updateTermsConsent and updateSpeedTestStatus.
     */
    @POST("/apiv2/prepaidcustomer/updateCommunicationStatus")
    suspend fun updateCommunicationStatus(
        @Header("Cookie") token: String?,
        @Header("trbu") encryptedMsisdn: String?,
        @Body request: UpdateCommunicationStatusRequest
    ): ApiResult<GenericResponse, WError>

    @POST("/apiv2/prepaidcustomer/retrieveSpeeds")
    suspend fun retrieveSpeeds(
        @Header("Cookie") token: String?,
        @Header("trbu") encryptedMsisdn: String?,
        @Body request: RetrieveSpeedsRequest
    ): ApiResult<RetrieveSpeedsResponse, WError>

    @POST("/apiv2/prepaidcustomer/updateTermsConsent")
    suspend fun updateTermsConsent(
        @Header("Cookie") token: String?,
        @Header("trbu") encryptedMsisdn: String?,
        @Body request: UpdateTermsConsentRequest
    ): ApiResult<GenericResponse, WError>


    /**
     * Adds a trbu_spw header on top of the Cookie and trbu headers; updateSpeedTestStatus sends
     * the same three.
     */
    @POST("/apiv2/prepaidcustomer/startSpeedTest")
    suspend fun startSpeedTest(
        @Header("Cookie") token: String?,
        @Header("trbu") encryptedMsisdn: String?,
        @Header("trbu_spw") speedTestHeader: String?,
        @Body request: StartSpeedTestRequest
    ): ApiResult<StartSpeedTestResponse, WError>


    /**
     * Takes the same three headers as startSpeedTest, with the status carried in the request body.
     */
    @POST("/apiv2/prepaidcustomer/updateSpeedTestStatus")
    suspend fun updateSpeedTestStatus(
        @Header("Cookie") token: String?,
        @Header("trbu") encryptedMsisdn: String?,
        @Header("trbu_spw") speedTestHeader: String?,
        @Body request: UpdateSpeedTestStatusRequest
    ): ApiResult<GenericResponse, WError>
}
