/*
 * Carries latitude and longitude as strings with the user, which defaults to the current user.
 */
package gr.selmetix.common.io.network.model.misc

import gr.selmetix.common.WApplication
import gr.selmetix.common.io.network.model.BaseRequest
import gr.selmetix.common.model.User

class RetrieveSpeedsRequest(user: User? = WApplication.currentUser, var latitude: String, var longitude: String) : BaseRequest(user)
