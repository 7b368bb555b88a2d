/*
 * Records push campaign analytics events away from the caller's thread. logSystemPushCampaignEvent
 * queues a task on TBOpalExecutor. That task acts only when PushKit reports itself available: it
 * builds Event records for the given AnalyticsEvent and passes them to
 * RequestManager.logEventsInOpal. An opened event tags where it was opened and registers the
 * campaign id with the analytics kit, while a received event carries no extra data. One shared
 * manager is created lazily by the companion's instance getter.
 */
package co.syvitro.opal.sdk.push.analytics

import androidx.annotation.Keep
import app.push.AnalyticsEvent
import app.push.CampaignSource
import co.syvitro.opal.sdk.io.RequestManager
import co.syvitro.opal.sdk.kit.TBOpalKit
import co.syvitro.opal.sdk.kit.iface.AnalyticsInterface
import co.syvitro.opal.sdk.push.PushKit
import co.syvitro.opal.sdk.util.TBOpalExecutor
import co.syvitro.opal.sdk.util.TBOpalRunnable
import org.json.JSONException
import org.json.JSONObject

class PushAnalyticsManager {
    fun logSystemPushCampaignEvent(event: AnalyticsEvent, source: CampaignSource?, campaignId: String?) {
        try {
            // The work is queued, not run inline, so the availability check and event building
            // happen later on the executor. Exceptions thrown while submitting are printed and
            // swallowed, so the caller never sees them.
            TBOpalExecutor.submit(TBOpalRunnable(TAG, "logSystemPushCampaignEvent", {
                if (PushKit.instance.isAvailable) {
                    val events = ArrayList<co.syvitro.opal.sdk.database.Event>()
                    when (event) {
                        AnalyticsEvent.ANALYTICS_PUSH_CAMPAIGN_OPEN -> {
                            val extra: JSONObject = JSONObject()
                            try {
                                // A null source, or any value other than the two matched here,
                                // leaves extra empty, and the opened event is still logged without
                                // opal_source.
                                if (source === CampaignSource.INBOX) {
                                    extra.put("opal_source", "INBOX")
                                } else if (source === CampaignSource.NOTIFICATION) {
                                    extra.put("opal_source", "NOTIFICATION_CENTER")
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }

                            // The kit is looked up by name on every call. If no kit is registered
                            // under that name, the cast yields null and addCampaignId is skipped,
                            // but the event is still logged.
                            val analyticsKit = TBOpalKit.getKitByName("OPAL_ANALYTICS") as AnalyticsInterface?
                            analyticsKit?.addCampaignId(campaignId)

                            // Only the opened event carries opal_source.
                            events.add(co.syvitro.opal.sdk.database.Event("+PUSH_CAMPAIGN_OPENED",
                                    extra, AnalyticsInterface.EVENT_CATEGORY_DEFAULT, "push_campaign", campaignId))
                        }
                        AnalyticsEvent.ANALYTICS_PUSH_CAMPAIGN_RECEIVED -> events.add(co.syvitro.opal.sdk.database.Event("+PUSH_CAMPAIGN_RECEIVED",
                                null, AnalyticsInterface.EVENT_CATEGORY_DEFAULT, "push_campaign", campaignId))
                    }
                    // An AnalyticsEvent value that matches neither branch adds nothing, so an
                    // empty list is passed here.
                    RequestManager.getInstance().logEventsInOpal(events)
                }
            }))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    @Keep
    companion object {
        internal val TAG = PushAnalyticsManager::class.java.simpleName
        private var sharedInstance: PushAnalyticsManager? = null

        /**
         * The first read creates the manager, and every later read returns that same object.
         */
        val instance: PushAnalyticsManager
            get() {
                if (sharedInstance == null) {
                    sharedInstance = PushAnalyticsManager()
                }
                return sharedInstance as PushAnalyticsManager
            }
    }
}
