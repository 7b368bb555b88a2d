/*
 * Stores a new messaging token on the token record and sends that record to the server through
 * RequestManager.
 */
package co.syvitro.opal.sdk.fcm

import co.syvitro.opal.sdk.database.MessagingToken
import co.syvitro.opal.sdk.io.RequestManager

/**
 * Stores a new messaging token and sends it to the server.
 */
class NewTokenAction(private val token: String) : () -> Unit {
    override fun invoke() {
        // When no record is returned, the token is neither stored nor sent.
        MessagingToken.getOrCreateMessagingToken()?.let {
            it.setToken(token)
            RequestManager.getInstance().updatePushTokenInOpal(it)
        }
    }
}
