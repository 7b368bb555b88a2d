/*
 * Receives the result of an inbox fetch for the task it was built with. On error it clears the
 * shared fetching flag at once and hands the inbox an empty list together with the error. On
 * success the work moves onto TBOpalExecutor in a fixed order: the response is handled first, then
 * ResponseRunnable is posted to the main thread. After that, the manager's server time is stored
 * as the last inbox access of both the device and the active user.
 */
package app.push

import android.os.Handler
import co.syvitro.opal.sdk.Opal
import co.syvitro.opal.sdk.database.TBOpalManager
import co.syvitro.opal.sdk.exception.TBOpalException
import co.syvitro.opal.sdk.model.error.OpalError
import co.syvitro.opal.sdk.push.inbox.InboxManager
import co.syvitro.opal.sdk.util.TBOpalExecutor
import co.syvitro.opal.sdk.util.TBOpalRunnable
import co.syvitro.opal.sdk.util.helper.Logger
import org.json.JSONObject

class InboxResponseHandler(private val owner: InboxManager.FetchInboxTask) : InboxManager.InboxCallback {
    override  fun onError(error: OpalError) {
        InboxManager.fetching = false
        val inbox = owner.inbox
        // If the task has an inbox, it receives an empty list and 0L with the error.
        inbox?.onInboxUpdate(ArrayList(), 0L, error)
    }

    override  fun onSuccess(response: JSONObject) {
        try {
            val responseAction = object : Function0<Unit> {
                override fun invoke() {
                    InboxManager.handleInboxResponse(owner.inboxManager, response)
                    Handler(Opal.ctx.mainLooper).post(ResponseRunnable(owner))
                    val inboxManager = owner.inboxManager
                    val activeUser = TBOpalManager.getInstance().activeUser
                    try {
                        val currentApp = TBOpalManager.getInstance().currentApplicationOrThrow
                        val device = currentApp.device
                        device?.setLastInboxAccess(inboxManager.serverTime)
                        device?.save()
                        activeUser?.lastInboxAccess = inboxManager.serverTime
                        activeUser?.save()
                    } catch (e: TBOpalException) {
                        e.printStackTrace()
                    }
                }
            }
            TBOpalExecutor.submit(TBOpalRunnable(InboxManager.TAG, "getInbox onSuccess", responseAction))
        } catch (e: Exception) {
            Logger.external().e("getInbox", "OPAL is not initialized. Please check the OPAL SDK Documentation")
        }
    }
}
