/*
 * Accepts broadcasts but takes no action, because onReceive has an empty body.
 */
package co.syvitro.opal.sdk.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class TBOpalReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?)
    {
    }
}
