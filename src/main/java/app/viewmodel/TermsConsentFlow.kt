/*
 * Sends a terms consent marked as accepted for the given user and id, then assigns the response
 * directly to the owner's speed test live data, which requires the main thread.
 */
package app.viewmodel

import gr.selmetix.common.io.network.model.misc.UpdateTermsConsentRequest
import gr.selmetix.common.model.User

internal class TermsConsentFlow(
    private val user: User,
    private val owner: SpeedTestViewModel,
    private val termsConsentId: Long,
) {
    suspend operator fun invoke() {
        owner.speedTestLiveData.value =
            owner.service.updateTermsConsent(
                user.userToken,
                user.encryptedMSISDN,
                UpdateTermsConsentRequest(user, termsConsentId, true),
            )
    }
}
