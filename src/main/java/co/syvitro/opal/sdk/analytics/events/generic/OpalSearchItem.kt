/*
 * Logs a generic search event whose payload is this item's own opData map with the query added.
 */
package co.syvitro.opal.sdk.analytics.events.generic

import androidx.annotation.Keep
import co.syvitro.opal.sdk.analytics.AnalyticsKit

@Keep class OpalSearchItem (
  override var opQuery: String,
  opData: HashMap<String, Any>? = null
) : OpalGenericEventItem(opData = opData), OpalSearchInterface {

  override fun logEvent() {

    // opData itself is filled and sent, so the query key stays in it after logging.
    if (opData == null)
      opData = HashMap()

    opData!!["query"] = opQuery

    AnalyticsKit.getInstance().logEvent(
      category = "+GENERIC",
      action = "+SEARCH",
      data = opData,
      false
    )
  }
}
