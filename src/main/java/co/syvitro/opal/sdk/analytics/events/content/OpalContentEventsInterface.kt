package co.syvitro.opal.sdk.analytics.events.content

import androidx.annotation.Keep
import co.syvitro.opal.sdk.analytics.AnalyticsKit

/**
 * Content Types Event Interface
 *
 * This interface contains all the events related to engaging with content details.
 *
 * @property opId String - Must described Item's Identifier.
 * @property opType String - Must contains the Item's Type.
 * @property opName String - Contains the Item's Name.
 * @property opData HashMap<String, Any> - Contains additional data that may needed to send through by the Event Object.
 */
@Keep
interface OpalContentEventsInterface {

    var opId: String
    var opType: String
    var opName: String?

    var opData: HashMap<String, Any>?

    // ---- Events ---- //

    /**
     * Send This Event When a generic item had been rated, by a user.
     *
     * @param rating Double - The rating
     */
    @Keep
    fun logContentRateEvent(rating: Double) {
        // A fresh map is built on each call, so the caller's opData is only read, never changed,
        // and no key carries over between events.
        val params = HashMap<String, Any>()

        // opData goes in first so the fixed keys below replace any entry of the same name in it.
        opData?.let { d ->  params.putAll(d)}

        params["content_id"] = opId
        // A null opName leaves the content_name key out rather than sending an empty value.
        opName?.let { n -> params["content_name"] = n }
        params["content_type"] = opType

        // "rating" also replaces an opData entry of that name.
        params["rating"] = rating

        AnalyticsKit.getInstance().logEvent(
            category = "+CONTENT",
            action = "+CONTENT_RATE",
            data = params,
            false
        )
    }


    /**
     * Send this event when the user tried to share the Content
     *
     * @param opMethod String - Can be anything, recommend through different way of sharing
     */
    @Keep
    fun logContentShareEvent(opMethod: String) {
        val params = HashMap<String, Any>()

        opData?.let { d ->  params.putAll(d)}

        params["content_id"] = opId
        opName?.let { n -> params["content_name"] = n }
        params["content_type"] = opType

        // Any string is accepted and sent as is.
        params["method"] = opMethod

        AnalyticsKit.getInstance().logEvent(
            category = "+CONTENT",
            action = "+CONTENT_SHARE",
            data = params,
            false
        )
    }

    /**
     * Send this event, when a generic item had been viewed.
     *
     */
    @Keep
    fun logContentViewEvent() {

        val params = HashMap<String, Any>()

        opData?.let { d ->  params.putAll(d)}

        params["content_id"] = opId
        opName?.let { n -> params["content_name"] = n }
        params["content_type"] = opType

        AnalyticsKit.getInstance().logEvent(
            category = "+CONTENT",
            action = "+CONTENT_VIEW",
            data = params,
            false
        )
    }
}
