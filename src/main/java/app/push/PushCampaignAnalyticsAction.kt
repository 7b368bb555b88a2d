/*
 * Sends a single push campaign event to the Opal request manager when run. The event carries the
 * default event category, the "push_campaign" label and the campaign ID, which may be null.
 * Nothing is sent while the push kit is unavailable.
 */
package app.push

import co.syvitro.opal.sdk.database.Event
import co.syvitro.opal.sdk.io.RequestManager
import co.syvitro.opal.sdk.kit.iface.AnalyticsInterface
import co.syvitro.opal.sdk.push.PushKit
import co.syvitro.opal.sdk.push.analytics.PushAnalyticsManager
import org.json.JSONObject
import java.util.ArrayList

class PushCampaignAnalyticsAction(val analyticsManager: PushAnalyticsManager, val eventName: String, val params: JSONObject, val campaignId: String?) : Function0<Unit> {

    override fun invoke() {
        if (PushKit.instance.isAvailable) {
            val events = ArrayList<Event>()
            events.add(Event(eventName, params, AnalyticsInterface.EVENT_CATEGORY_DEFAULT, "push_campaign", campaignId))
            RequestManager.getInstance().logEventsInOpal(events)
        }
    }
}
