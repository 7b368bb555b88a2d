/*
 * Carries a speed test id with the user for BaseRequest; the user defaults to
 * WApplication.currentUser.
 */
package gr.selmetix.common.io.network.model.misc

import gr.selmetix.common.WApplication
import gr.selmetix.common.io.network.model.BaseRequest
import gr.selmetix.common.model.User

class RetrieveScheduleInfoRequest(user: User? = WApplication.currentUser,
                                  var speedTestId: Long) : BaseRequest(user)
