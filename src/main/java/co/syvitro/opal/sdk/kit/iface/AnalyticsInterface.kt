/*
 * Defines what an analytics kit must offer beyond BaseKitInterface: session lifecycle control,
 * tracking of campaign ids and a sequence number, and logging of default app events with optional
 * JSON extras.
 */
package co.syvitro.opal.sdk.kit.iface

import androidx.annotation.Keep

import co.syvitro.opal.sdk.kit.TBOpalKit

import java.util.HashSet

import org.json.JSONObject

interface AnalyticsInterface : BaseKitInterface {
    val sessionID: String?
    val campaignIds: HashSet<String>
    val sequence: Int

    fun generateSession()
    fun invalidateSession()
    fun addCampaignId(campaignId: String?)
    fun logDefaultAppEvent(action: String, extra: JSONObject?)
    public override fun init(): TBOpalKit

    @Keep
    companion object {
        val DEFAULT_SESSION_ID = "NO_SESSION"

        val EVENT_CATEGORY_DEFAULT = "NO_CATEGORY"
    }
}
