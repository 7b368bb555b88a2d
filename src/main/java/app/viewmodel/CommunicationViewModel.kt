/*
 * Exposes the user's communication consent status and its update as LiveData. Each call is handed
 * to a one-shot coroutine object that writes the service result into the matching field.
 */
package app.viewmodel

import app.network.ApiResult
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import gr.selmetix.common.model.User
import kotlinx.coroutines.launch
import gr.selmetix.common.model.GenericResponse
import gr.selmetix.common.model.GetCommunicationStatusResponse
import gr.selmetix.common.model.WError

class CommunicationViewModel : BaseViewModel() {

    /**
     * Written with setValue, so the suspend functions must be called on the main thread.
     */
    val communicationStatusLiveData = MutableLiveData<ApiResult<GetCommunicationStatusResponse, WError>>()
    val genericResponseLiveData = MutableLiveData<ApiResult<GenericResponse, WError>>()

    /** Reads the user's two consent flags into communicationStatusLiveData. */
    suspend fun fetchCommunicationStatus(user: User?) = FetchCommunicationStatusCoroutine(this, user)()

    /** Sends the two consent flags; the answer arrives in genericResponseLiveData. */
    suspend fun updateCommunicationStatus(user: User?, wind: Boolean, thirdParty: Boolean) =
        UpdateCommunicationStatusCoroutine(this, user, wind, thirdParty)()
}
