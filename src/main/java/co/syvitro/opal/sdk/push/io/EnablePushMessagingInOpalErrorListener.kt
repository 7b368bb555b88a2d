/*
 * Error callback for enabling push: it marks the gateway's server status false and logs the error,
 * but leaves the push flag unchanged and never calls save.
 */
package co.syvitro.opal.sdk.push.io

import co.syvitro.opal.sdk.database.PushGateway
import co.syvitro.opal.sdk.util.helper.Logger
import com.android.volley.VolleyError

import com.android.volley.Response

internal class EnablePushMessagingInOpalErrorListener(val gateway: PushGateway):Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError?) {
        gateway.setStatusFalse()
        Logger.internal().logVolleyError(PushRequestManager.TAG, error)
    }
}
