/*
 * Success callback for enabling push: it turns push receipt on, moves a pending server status to
 * OK, saves the gateway, and logs the response followed by a success line.
 */
package co.syvitro.opal.sdk.push.io

import co.syvitro.opal.sdk.database.PushGateway
import co.syvitro.opal.sdk.util.helper.Logger

import com.android.volley.Response

import org.json.JSONObject

internal class EnablePushMessagingInOpalListener(private val gateway: PushGateway) : Response.Listener<JSONObject> {
    override fun onResponse(response: JSONObject?) {
        gateway.setShouldReceivePushMessages(true)
        if (gateway.serverStatus?.isPending == true) gateway.setStatusOK()
        gateway.save()
        Logger.internal().e(PushRequestManager.TAG, response.toString())
        Logger.internal().e(PushRequestManager.TAG, "enablePushMessagingInOpal onSuccess")
    }
}
