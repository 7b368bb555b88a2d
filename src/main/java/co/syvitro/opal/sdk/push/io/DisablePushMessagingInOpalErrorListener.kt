package co.syvitro.opal.sdk.push.io

import co.syvitro.opal.sdk.database.PushGateway
import co.syvitro.opal.sdk.util.helper.Logger
import co.syvitro.sdk.external.com.android.volley.VolleyError

import i.a.a.a.a.a.a.j_2

class DisablePushMessagingInOpalErrorListener(private val gateway:PushGateway) : j_2.a_2 {
    override fun onErrorResponse(error: VolleyError?) {
        // Receiving is turned off locally even though the server call failed, and this is saved
        // together with the false status.
        gateway.shouldReceivePushMessages = false
        gateway.setStatusFalse()
        gateway.save()
        Logger.internal().logVolleyError(PushRequestManager.TAG, error)
    }
}
