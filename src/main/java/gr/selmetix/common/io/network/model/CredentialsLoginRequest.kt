/*
 * Holds a username and password for a login request, and passes null to BaseRequest.
 */
package gr.selmetix.common.io.network.model

class CredentialsLoginRequest(
    private val username: String,
    private val password: String
) : BaseRequest(null)
