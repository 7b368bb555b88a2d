/*
 * Status request whose user defaults to WApplication.currentUser at construction, so the caller
 * username follows that value at that moment.
 */
package gr.selmetix.common.io.network.model.bundles

import gr.selmetix.common.WApplication
import gr.selmetix.common.io.network.model.BaseRequest
import gr.selmetix.common.model.User

class UserStatusRequest(
    data: User? = WApplication.currentUser,
    private val checkUnlimited: Boolean = true
) : BaseRequest(data)
