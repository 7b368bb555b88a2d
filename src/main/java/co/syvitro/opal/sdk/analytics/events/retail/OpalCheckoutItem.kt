/*
 * Holds currency, total, item count and extra data that the inherited start and complete checkout
 * events send.
 */
package co.syvitro.opal.sdk.analytics.events.retail

import androidx.annotation.Keep
import java.util.Currency

@Keep class OpalCheckoutItem (
  override var opCurrency: Currency,
  override var totalPrice: Double,
  override var itemCount: Long,

  override var opData: HashMap<String, Any>? = null
  ): OpalCheckoutInterface
