/*
 * Carries a new email address with the user; the email is private, so other Kotlin code cannot
 * read it back.
 */
package gr.selmetix.common.io.network.model.userSettings

import gr.selmetix.common.WApplication
import gr.selmetix.common.io.network.model.BaseRequest
import gr.selmetix.common.model.User

class ChangeEmailRequest(user: User? = WApplication.currentUser, private var email: String) : BaseRequest(user)
