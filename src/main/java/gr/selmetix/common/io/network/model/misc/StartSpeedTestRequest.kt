/*
 * Carries a speed test id, check id and day number, all required, with the user, which defaults to
 * the current user.
 */
package gr.selmetix.common.io.network.model.misc

import gr.selmetix.common.WApplication
import gr.selmetix.common.io.network.model.BaseRequest
import gr.selmetix.common.model.User

class StartSpeedTestRequest(user: User? = WApplication.currentUser,
                            var speedTestId: Long,
                            var checkId: String,
                            var dayNum: String) : BaseRequest(user)
