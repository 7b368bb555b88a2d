package app.viewmodel

import gr.selmetix.common.io.network.model.userSettings.UpdateCommunicationStatusRequest
import gr.selmetix.common.model.User

class UpdateCommunicationStatusCoroutine(private val viewModel: CommunicationViewModel, private val user: User?, private val wind: Boolean, private val thirdParty: Boolean) {

    suspend operator fun invoke() {
        // Both flags go in every request, so wind and thirdParty are always set together.
        viewModel.genericResponseLiveData.setValue(viewModel.service.updateCommunicationStatus(user?.userToken, user?.encryptedMSISDN, UpdateCommunicationStatusRequest(user, wind, thirdParty)))
    }
}
