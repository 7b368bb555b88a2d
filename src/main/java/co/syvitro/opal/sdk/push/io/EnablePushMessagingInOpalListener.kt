package co.syvitro.opal.sdk.push.io

import co.syvitro.opal.sdk.database.PushGateway
import co.syvitro.opal.sdk.util.helper.Logger

import i.a.a.a.a.a.a.j_2

import org.json.JSONObject

internal class EnablePushMessagingInOpalListener(private val gateway: PushGateway) : j_2.b<JSONObject?> {
    override fun onResponse(response: JSONObject?) {
        gateway.shouldReceivePushMessages = true
        // The status moves to OK only from pending, and save() persists both the flag and the
        // status.
        if (gateway.serverStatus.isPending()) gateway.setStatusOK()
        gateway.save()
        // toString on a nullable response logs "null" rather than throwing.
        Logger.internal().e(PushRequestManager.TAG, response.toString())
        Logger.internal().e(PushRequestManager.TAG, "enablePushMessagingInOpal onSuccess")
    }
}
