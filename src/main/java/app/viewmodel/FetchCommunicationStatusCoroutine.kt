/*
 * Fetches the communication status via the view model's service into communicationStatusLiveData.
 */
package app.viewmodel

import gr.selmetix.common.io.network.model.BaseRequest
import gr.selmetix.common.model.User

class FetchCommunicationStatusCoroutine(private val viewModel: CommunicationViewModel, private val user: User?) {

    suspend operator fun invoke() {
        // A null user passes null token and MSISDN.
        viewModel.communicationStatusLiveData.setValue(viewModel.service.getCommunicationStatus(user?.userToken, user?.encryptedMSISDN, BaseRequest(user)))
    }
}
