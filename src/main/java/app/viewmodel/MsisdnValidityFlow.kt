/*
 * Checks whether a phone number is valid and assigns the result directly to the owner's OTP login
 * live data, so it must run on the main thread.
 */
package app.viewmodel

import gr.selmetix.common.io.network.model.MsisdnValidityCheckRequest

internal class MsisdnValidityFlow(
    private val owner: SessionViewModel,
    private val msisdn: String,
) {
    suspend operator fun invoke() {
        owner.otpLoginLiveData.value = owner.service
            .checkMsisdnValidity(MsisdnValidityCheckRequest(msisdn))
    }
}
