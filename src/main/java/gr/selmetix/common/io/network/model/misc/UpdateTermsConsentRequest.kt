/*
 * Carries a speed test id and a consent flag with the user, which defaults to
 * WApplication.currentUser when the caller omits it.
 */
package gr.selmetix.common.io.network.model.misc

import gr.selmetix.common.WApplication
import gr.selmetix.common.io.network.model.BaseRequest
import gr.selmetix.common.model.User

class UpdateTermsConsentRequest(user: User? = WApplication.currentUser,
                                var speedTestId: Long,
                                var termsConsent: Boolean) : BaseRequest(user)
