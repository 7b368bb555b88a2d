package co.syvitro.opal.sdk.analytics.events.retail

import androidx.annotation.Keep
import co.syvitro.opal.sdk.analytics.AnalyticsKit

/**
 * This Interface will holds a list of event that we can define this as Retail Type.
 */

@Keep interface OpalRetailInterface : OpaRetailsEventsInterface {

  var opId: String
  var opType: String

  var opName: String?
  var opBrand: String?
  var opPrice: Double

  /**
   * Sent this event in order to track how many of specific user had rated.
   *
   * @param rating Double
   */
  @Keep fun logProductRateEvent(rating: Double) {

    // Each event builds its own map, so opData is read but never altered, and keys set after it
    // win over same-named entries in it.
    val params = HashMap<String, Any>()

    opData?.let { d ->  params.putAll(d)}

    // currencyCode gives the ISO 4217 code, such as "JPY" for Currency.getInstance("JPY");
    // item_price is sent as opPrice with no conversion.
    params["currency"] = opCurrency.currencyCode
    params["item_id"] = opId
    // A null opName or opBrand leaves item_name or item_brand out of the event.
    opName?.let { n -> params["item_name"] = n }
    params["item_type"] = opType
    opBrand?.let { b -> params["item_brand"] = b }
    params["item_price"] = opPrice

    params["rating"] = rating

    AnalyticsKit.getInstance().logEvent(
      category = "+RETAIL",
      action = "+PRODUCT_RATE",
      data = params,
      false
    )

  }

  /**
   * Sent this event to basically identify which product that user was shared.
   *
   * @param method String - Basically you can place in different sharing method.
   */
  @Keep fun logProductShareEvent(method: String) {

    val params = HashMap<String, Any>()

    opData?.let { d ->  params.putAll(d)}

    params["currency"] = opCurrency.currencyCode
    params["item_id"] = opId
    opName?.let { n -> params["item_name"] = n }
    params["item_type"] = opType
    opBrand?.let { b -> params["item_brand"] = b }
    params["item_price"] = opPrice

    params["method"] = method

    AnalyticsKit.getInstance().logEvent(
      category = "+RETAIL",
      action = "+PRODUCT_SHARE",
      data = params,
      false
    )
  }

  /**
   * Send this event whenever the user had viewed the product
   */
  @Keep fun logProductViewEvent() {

    val params = HashMap<String, Any>()

    opData?.let { d ->  params.putAll(d)}

    params["currency"] = opCurrency.currencyCode
    params["item_id"] = opId
    opName?.let { n -> params["item_name"] = n }
    params["item_type"] = opType
    opBrand?.let { b -> params["item_brand"] = b }
    params["item_price"] = opPrice

    AnalyticsKit.getInstance().logEvent(
      category = "+RETAIL",
      action = "+PRODUCT_VIEW",
      data = params,
      false
    )
  }

  /**
   * Send this event to the event registration whenever the user had purchase it.
   *
   * @param opQuantity Long - Amount of purchased item.
   * @param opSuccess Boolean - Status of the process
   * @param opReason String - Reason of the error
   */
  @Keep fun logPurchaseEvent(
    opQuantity : Long,
    opSuccess: Boolean,
    opReason: String?
  ) {

    val params = HashMap<String, Any>()

    opData?.let { d ->  params.putAll(d)}

    params["currency"] = opCurrency.currencyCode
    params["item_id"] = opId
    opName?.let { n -> params["item_name"] = n }
    params["item_type"] = opType
    opBrand?.let { b -> params["item_brand"] = b }
    params["item_price"] = opPrice

    // quantity is a Long here but a Double in logAddToCartEvent, so the same key carries different
    // number types across the two events.
    params["quantity"] = opQuantity
    // success is always sent, but reason only when non-null, so a failed purchase can arrive
    // without one.
    params["success"] = opSuccess

    opReason?.let { r -> params["reason"] = r }

    AnalyticsKit.getInstance().logEvent(
      category = "+RETAIL",
      action = "+PURCHASE",
      data = params,
      false
    )
  }

  /**
   * Send this event as soon as the items had added to the cart.
   */
  @Keep fun logAddToCartEvent(quantity: Double) {

    val params = HashMap<String, Any>()

    opData?.let { d ->  params.putAll(d)}

    params["currency"] = opCurrency.currencyCode
    params["item_id"] = opId
    opName?.let { n -> params["item_name"] = n }
    params["item_type"] = opType
    opBrand?.let { b -> params["item_brand"] = b }
    params["item_price"] = opPrice

    // As a Double, fractional quantities such as 0.5 pass through unchanged.
    params["quantity"] = quantity

    AnalyticsKit.getInstance().logEvent(
      category = "+RETAIL",
      action = "+ADD_TO_CART",
      data = params,
      false
    )
  }

  /**
   * Sent this event as soon as the item had been added to the wishlist
   */
  @Keep fun logAddToWishListEvent() {

    val params = HashMap<String, Any>()

    opData?.let { d ->  params.putAll(d)}

    params["currency"] = opCurrency.currencyCode
    params["item_id"] = opId
    opName?.let { n -> params["item_name"] = n }
    params["item_type"] = opType
    opBrand?.let { b -> params["item_brand"] = b }
    params["item_price"] = opPrice

    AnalyticsKit.getInstance().logEvent(
      category = "+RETAIL",
      action = "+ADD_TO_WISHLIST",
      data = params,
      false
    )
  }


}
