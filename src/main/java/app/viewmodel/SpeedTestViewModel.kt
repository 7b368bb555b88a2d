/*
 * Runs speed-test network calls in the view model scope and publishes each result to its own live
 * data. Speeds are fetched with or without a signed-in user, schedule info only with one, and
 * terms consent through a separate flow object.
 */
package app.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.network.ApiResult
import gr.selmetix.common.WApplication
import gr.selmetix.common.io.network.model.misc.RetrieveScheduleInfoRequest
import gr.selmetix.common.io.network.model.misc.RetrieveSpeedsRequest
import gr.selmetix.common.model.GenericResponse
import gr.selmetix.common.model.RetrieveScheduleInfoResponse
import gr.selmetix.common.model.RetrieveSpeedsResponse
import gr.selmetix.common.model.User
import gr.selmetix.common.model.WError
import kotlinx.coroutines.launch

/**
 * Holds the speed-test schedule info, speed test and speeds results. Each
 * call reads the current user afresh.
 */
class SpeedTestViewModel : BaseViewModel() {
    private val _scheduleInfoLiveData = MutableLiveData<ApiResult<RetrieveScheduleInfoResponse?, WError?>>()
    /**
     * The public getters return the same mutable live data, so callers can also write to it;
     * TermsConsentFlow relies on this for speedTestLiveData.
     */
    val scheduleInfoLiveData: MutableLiveData<ApiResult<RetrieveScheduleInfoResponse?, WError?>> get() = _scheduleInfoLiveData
    private val _speedTestLiveData = MutableLiveData<ApiResult<GenericResponse?, WError?>>()
    val speedTestLiveData: MutableLiveData<ApiResult<GenericResponse?, WError?>> get() = _speedTestLiveData

    private val _speedsLiveData = MutableLiveData<ApiResult<RetrieveSpeedsResponse?, WError?>>()
    val speedsLiveData: MutableLiveData<ApiResult<RetrieveSpeedsResponse?, WError?>> get() = _speedsLiveData

    fun loadSpeeds(latitude: String, longitude: String) {
        // The user is read once and captured, so the launched coroutine uses this same user even
        // if the current user changes meanwhile.
        val currentUser = WApplication.currentUser
        // Empty is set synchronously before either branch launches, so observers see a reset state
        // until the response replaces it.
        _speedsLiveData.value = ApiResult.Empty
        if (currentUser != null) {
            viewModelScope.launch {
                _speedsLiveData.setValue(
                    service.retrieveSpeeds(
                        currentUser.userToken,
                        currentUser.encryptedMSISDN,
                        RetrieveSpeedsRequest(currentUser, latitude, longitude),
                    ),
                )
            }
        } else {
            // Without a user, the request goes out with no token, MSISDN or user, so speeds can
            // still load.
            viewModelScope.launch {
                _speedsLiveData.setValue(service.retrieveSpeeds(null, null, RetrieveSpeedsRequest(null, latitude, longitude)))
            }
        }
    }

    fun loadScheduleInfo(speedTestId: Long) {
        val currentUser = WApplication.currentUser
        // With no current user nothing is reset or requested, so observers keep whatever value
        // they held before.
        if (currentUser != null) {
            _scheduleInfoLiveData.value = ApiResult.Empty
            viewModelScope.launch {
                _scheduleInfoLiveData.setValue(
                    service.retrieveScheduleInfo(
                        currentUser.userToken,
                        currentUser.encryptedMSISDN,
                        RetrieveScheduleInfoRequest(currentUser, speedTestId),
                    ),
                )
            }
        }
    }

    /** Accepts the speed test's terms for user; the answer arrives in speedTestLiveData. */
    suspend fun sendSpeedTestTermsConsent(user: User, speedTestId: Long) = TermsConsentFlow(user, this, speedTestId)()
}
