/*
 * On each broadcast it builds an ActionHandler from the intent on the calling thread and hands
 * performAction to TBOpalExecutor, so onReceive returns before the action runs.
 */
package co.syvitro.opal.sdk.push.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import co.syvitro.opal.sdk.push.util.helper.ActionHandler
import co.syvitro.opal.sdk.util.TBOpalExecutor
import co.syvitro.opal.sdk.util.TBOpalRunnable

/**
 * Gets the tap on a push notification and runs its action.
 */
class TBOpalBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val handler = ActionHandler(context, intent)
        TBOpalExecutor.submit(TBOpalRunnable("TBOpalBroadcastReceiver", "onReceive") { handler.performAction() })
    }
}
