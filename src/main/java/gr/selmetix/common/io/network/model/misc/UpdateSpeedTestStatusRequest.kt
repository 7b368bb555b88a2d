/*
 * Carries a speed test id, a status string, agent and test UUIDs and a day number with the user;
 * every field except the user has no default, so the caller must supply each one.
 */
package gr.selmetix.common.io.network.model.misc

import gr.selmetix.common.WApplication
import gr.selmetix.common.io.network.model.BaseRequest
import gr.selmetix.common.model.User

class UpdateSpeedTestStatusRequest(user: User? = WApplication.currentUser,
                                   var speedTestId: Long,
                                   var status: String,
                                   var agentUuid: String,
                                   var testUuid: String,
                                   var dayNum: String) : BaseRequest(user)
