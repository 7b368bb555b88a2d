package app.viewmodel

import app.network.ApiResult
import f.q.r_2
import gr.selmetix.common.model.GenericResponse
import gr.selmetix.common.model.GetCommunicationStatusResponse
import gr.selmetix.common.model.WError

class CommunicationViewModel : BaseViewModel() {

    /**
     * Filled by FetchCommunicationStatusCoroutine, while update results go to
     * genericResponseLiveData.
     */
    val communicationStatusLiveData = r_2<ApiResult<GetCommunicationStatusResponse, WError>>()
    val genericResponseLiveData = r_2<ApiResult<GenericResponse, WError>>()
}
