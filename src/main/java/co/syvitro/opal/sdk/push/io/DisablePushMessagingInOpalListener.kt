/*
 * Success callback for disabling push: it turns push receipt off on the gateway, saves it and logs
 * the response.
 */
package co.syvitro.opal.sdk.push.io

import co.syvitro.opal.sdk.database.PushGateway
import co.syvitro.opal.sdk.util.helper.Logger

import com.android.volley.Response

import org.json.JSONObject

class DisablePushMessagingInOpalListener(private val gateway: PushGateway) : Response.Listener<JSONObject> {
    override fun onResponse(response: JSONObject?) {
        gateway.setShouldReceivePushMessages(false)
        // Only a pending status becomes OK; any other status is left as it was.
        if (gateway.serverStatus?.isPending == true) gateway.setStatusOK()
        gateway.save()
        Logger.internal().e(PushRequestManager.TAG, response.toString())
    }
}
