/*
 * Declares the currency and optional data map that retail analytics events carry.
 */
package co.syvitro.opal.sdk.analytics.events.retail

import java.util.Currency

interface OpaRetailsEventsInterface {
    var opCurrency: Currency
    var opData: HashMap<String, Any>?
}
