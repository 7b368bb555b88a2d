/*
 * Volley error callback for a disable-push request: it turns push receipt off on the gateway,
 * marks its server status false, saves it and logs the error.
 */
package co.syvitro.opal.sdk.push.io

import co.syvitro.opal.sdk.database.PushGateway
import co.syvitro.opal.sdk.util.helper.Logger
import com.android.volley.VolleyError

import com.android.volley.Response

class DisablePushMessagingInOpalErrorListener(private val gateway:PushGateway) : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError?) {
        gateway.setShouldReceivePushMessages(false)
        gateway.setStatusFalse()
        gateway.save()
        Logger.internal().logVolleyError(PushRequestManager.TAG, error)
    }
}
