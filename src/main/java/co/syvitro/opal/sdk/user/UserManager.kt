/*
 * Keeps track of which user is active. It derives and caches a default user ID from the device
 * entity ID, and queues login and logout requests on TBOpalExecutor's single worker thread. On
 * that thread, checkOpalUserStatus compares the requested user with the application's active user,
 * dismisses the old user's notifications through the push kit, and asks RequestManager to update
 * the chosen user on the server. The cached ID is shared module-wide state; setCachedUserId
 * notifies Opal.userObservable when it changes, but the getter caches silently.
 */
package co.syvitro.opal.sdk.user

import co.syvitro.opal.sdk.Opal
import co.syvitro.opal.sdk.database.Device
import co.syvitro.opal.sdk.database.TBOpalManager
import co.syvitro.opal.sdk.database.User
import co.syvitro.opal.sdk.exception.TBOpalException
import co.syvitro.opal.sdk.exception.TBOpalNotInitializedException
import co.syvitro.opal.sdk.exception.TBOpalValidationException
import co.syvitro.opal.sdk.io.RequestManager
import co.syvitro.opal.sdk.kit.TBOpalKit
import co.syvitro.opal.sdk.kit.iface.PushInterface
import co.syvitro.opal.sdk.util.Statics
import co.syvitro.opal.sdk.util.TBOpalExecutor
import co.syvitro.opal.sdk.util.TBOpalRunnable
import co.syvitro.opal.sdk.util.helper.Logger
import co.syvitro.opal.sdk.util.helper.UtilitiesHelper

internal object UserManager {
    private val TAG = UserManager::class.java.simpleName
    /**
     * Null until setCachedUserId sets it or the userId getter fills it lazily; once it is
     * non-empty, the getter returns it without consulting Device again.
     */
    private var cachedUserId: String? = null

    fun setCachedUserId(userId: String)
    {
        cachedUserId = userId
        Opal.userObservable.notifyChanged(cachedUserId)
    }

    fun createActiveUserIfMissing()
    {
        if (TBOpalManager.getInstance().activeUser == null) {
            try {
                // Reading userId here throws TBOpalNotInitializedException when Device.entityId is
                // empty, and the catch below logs that instead of propagating it; the true flag is
                // the same one passed when switching back to the default user.
                val user = User.getOrCreateUser(userId, true)
                user.save()
            } catch (exception: Exception) {
                Logger.internal().e(TAG, exception.message + "")
            }
        }
    }

    /**
     * The ID of the active user. Without a cached ID it is derived from the device entity ID and cached.
     */
    val userId: String
        get() {
            if (UtilitiesHelper.isNotEmpty(cachedUserId)) {
                return cachedUserId!!
            }

            if (UtilitiesHelper.isEmpty(Device.entityId)) {
                throw TBOpalNotInitializedException("OPAL is not initialized. Please check the OPAL SDK Documentation")
            }

            // Both steps keep the last UUID_LENGTH (36) characters, so a 40-character entity ID
            // yields its final 36, while an ID shorter than 36 makes substring throw
            // StringIndexOutOfBoundsException.
            val uuidSuffix = getUuidSuffix(Device.entityId!!)
            val defaultUserId = uuidSuffix.substring(uuidSuffix.length - Statics.UUID_LENGTH)
            // Caching here does not notify Opal.userObservable, unlike setCachedUserId.
            cachedUserId = defaultUserId
            return defaultUserId
        }

    fun getUuidSuffix(uuid: String): String
    {
        return uuid.substring(uuid.length - Statics.UUID_LENGTH)
    }

    fun logoutUser()
    {
        try {
            // The work runs later on the executor thread, so this method returns before the switch
            // happens, and the outer catch only covers exceptions thrown by submit itself.
            TBOpalExecutor.submit(TBOpalRunnable(TAG, "logoutUser", {
                try {
                    // Switch back to the default user
                    checkOpalUserStatus(null)
                } catch (e: TBOpalException) {
                    Logger.external().e("Logout User", e.message)
                }
            }))
        } catch (e: Exception) {
            Logger.external().e("Logout User", "OPAL is not initialized. Please check the OPAL SDK Documentation")
        }

    }

    fun loginUser(userId: String)
    {
        try {
            TBOpalExecutor.submit(TBOpalRunnable(TAG, "loginUser", {
                try {
                    Logger.external().d("Login User", userId)
                    // Validation runs inside the task, so an invalid ID is only logged and never
                    // reaches checkOpalUserStatus.
                    validateUserId(userId)

                    checkOpalUserStatus(userId)

                    Logger.external().d("User", "$userId was successfully Logged in")
                } catch (e: TBOpalException) {
                    Logger.external().e("Login User", e.message)
                }
            }))
        } catch (e: Exception) {
            Logger.external().e("Login User", "OPAL is not initialized. Please check the OPAL SDK Documentation")
        }

    }

    /**
     * Force refresh the active user on OPAL server.
     */
    fun refreshActiveUser()
    {
        syncActiveUser()

    }

    /**
     * If the active user is not yet synced with the OPAL server then update the user on the OPAL server
     *
     */
    private fun syncActiveUser()
    {
        try {
            val activeUser = TBOpalManager.getInstance().activeUser
            // Only a user whose serverStatus reports isFalse is sent; a null status leaves the
            // user untouched, and any exception is swallowed without logging.
            if (activeUser != null && activeUser.serverStatus?.isFalse == true) {
                RequestManager.getInstance().updateUserInOpal(activeUser, false)
            }
        } catch (e: Exception) {
        }

    }

    @Throws(TBOpalException::class)
    private fun checkOpalUserStatus(userId: String?)
    {
        Logger.internal().d(TAG, "checkOpalUserStatus")
        val manager = TBOpalManager.getInstance()

        val application = manager.currentApplicationOrThrow
        var user = application.activeUser
        // Nothing happens unless there is an active user with a non-null serverStatus.
        if (user != null) {
            val userServerStatus = user.serverStatus
            if (userServerStatus != null) {
                // When the kit lookup returns null, push is null and the dismiss calls below are
                // skipped.
                var push : PushInterface? = TBOpalKit.getKitByName("OPAL_PUSH") as PushInterface?

                if(userId==null)
                {
                    val defaultUserId = this.userId
                    // For logout, a default user that is already OK returns early, a non-default
                    // user is replaced by the default one, and a default user whose status is not
                    // OK falls through and is sent to the server again.
                    if (user.isDefault && userServerStatus.isOK) {
                      //Nothing to do
                        return;
                    } else if (!user.isDefault) {
                        // Dismiss the notifications of the old active user
                        push?.dismissNotificationsForUser(user.userID)

                        user = User.getOrCreateUser(defaultUserId, true)
                    }
                }
                else
                {
                    // For login, the same ID with an OK status returns early; any other case,
                    // including the same ID with a status that is not OK, fetches or creates the
                    // user with the false flag and updates it.
                    if (userId == user.userID && userServerStatus.isOK) {
                        //Nothing to do
                        return;
                    } else {
                        // Dismiss the notifications of the old active user
                        push?.dismissNotificationsForUser(user.userID)
                        user = User.getOrCreateUser(userId, false)
                    }
                }
                //Update the user on the OPAL server
                RequestManager.getInstance().updateUserInOpal(user)
            }
        }
    }

    @Throws(TBOpalValidationException::class)
    private fun validateUserId(userId: String)
    {
        if (UtilitiesHelper.isEmpty(userId)) {
            throw TBOpalValidationException("User is invalid")
        } else if (userId.toByteArray().size > TBOpalValidationException.TBOpalValidationLimits.USER_SIZE_IN_BYTES) {
            throw TBOpalValidationException("User size in bytes exceeds limit")
        }
    }
}
