/*
 * Registers the callback with Opal.userObservable, then reads UserManager.userId and posts it to
 * the main thread. If reading the id throws TBOpalException, the error is logged and the callback
 * gets no immediate call. It stays registered either way.
 */
package co.syvitro.opal.sdk

import android.os.Handler
import android.os.Looper
import co.syvitro.opal.sdk.exception.TBOpalException
import co.syvitro.opal.sdk.user.DefaultUserCallback
import co.syvitro.opal.sdk.user.UserManager
import co.syvitro.opal.sdk.util.helper.Logger

/**
 * Hands the default user id to the callback on the main thread, and keeps the callback subscribed
 * so that a later change of the id reaches it too.
 */
class GetDefaultUserTask(private val userCallback: DefaultUserCallback) : () -> Unit {
    override fun invoke() {
        Opal.userObservable.addCallback(userCallback)
        try {
            val userId = UserManager.userId
            Handler(Looper.getMainLooper()).post { userCallback.onDefaultUserUpdate(userId) }
        } catch (e: TBOpalException) {
            Logger.external().e("getDefaultUser", e.message)
        }
    }
}
