package co.syvitro.opal.sdk.analytics.events.retail

import androidx.annotation.Keep
import co.syvitro.opal.sdk.analytics.AnalyticsKit

/**
 * Retail checkout events, carrying the total price and the item count.
 *
 */
@Keep interface OpalCheckoutInterface : OpaRetailsEventsInterface {

  /**
   * Sent as given; nothing here checks it against itemCount or recomputes it from items.
   */
  var totalPrice: Double
  var itemCount: Long

  /**
   * Send this event when the user had pressed the checkout button.
   */
  @Keep fun logStartCheckoutEvent() {

    val params = HashMap<String, Any>()

    opData?.let { d ->  params.putAll(d)}

    // The ISO 4217 code from java.util.Currency, such as "EUR"; opData entries named currency,
    // total_price or item_count are replaced.
    params["currency"] = opCurrency.currencyCode
    params["total_price"] = totalPrice
    params["item_count"] = itemCount

    AnalyticsKit.getInstance().logEvent(
      category = "+RETAIL",
      action = "+START_CHECKOUT",
      data = params,
      false
    )
  }

  /**
   * Send this event when the user had purchased the item.
   */
  @Keep fun logCompleteCheckoutEvent() {

    val params = HashMap<String, Any>()

    opData?.let { d ->  params.putAll(d)}

    params["currency"] = opCurrency.currencyCode
    params["total_price"] = totalPrice
    params["item_count"] = itemCount

    AnalyticsKit.getInstance().logEvent(
      category = "+RETAIL",
      action = "+COMPLETE_CHECKOUT",
      data = params,
      false
    )
  }
}
