package co.syvitro.opal.sdk.push.io

import co.syvitro.opal.sdk.database.PushGateway
import co.syvitro.opal.sdk.util.helper.Logger
import co.syvitro.sdk.external.com.android.volley.VolleyError

import i.a.a.a.a.a.a.j_2

internal class EnablePushMessagingInOpalErrorListener(val gateway: PushGateway):j_2.a_2 {
    override fun onErrorResponse(error: VolleyError?) {
        // Only the status changes and nothing is saved here, so shouldReceivePushMessages keeps
        // its previous value.
        gateway.setStatusFalse()
        Logger.internal().logVolleyError(PushRequestManager.TAG, error)
    }
}
