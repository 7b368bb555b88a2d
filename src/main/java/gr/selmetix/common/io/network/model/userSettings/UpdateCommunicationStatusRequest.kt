/*
 * Carries two communication preference flags with the user; both are private and have no defaults,
 * so callers must pass each explicitly.
 */
package gr.selmetix.common.io.network.model.userSettings

import gr.selmetix.common.WApplication
import gr.selmetix.common.io.network.model.BaseRequest
import gr.selmetix.common.model.User

class UpdateCommunicationStatusRequest(user: User? = WApplication.currentUser,
                                       private var commWind: Boolean,
                                       private var noCommThirdParty: Boolean) : BaseRequest(user)
