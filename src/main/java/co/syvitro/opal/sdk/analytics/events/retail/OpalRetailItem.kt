/*
 * Holds product fields and extra data; each inherited retail event copies opData first, so these
 * fields overwrite any matching keys.
 */
package co.syvitro.opal.sdk.analytics.events.retail

import androidx.annotation.Keep
import java.util.Currency

@Keep class OpalRetailItem (
  override var opId: String,
  override var opType: String,
  override var opName: String? = null,
  override var opBrand: String? = null,

  override var opPrice: Double,
  override var opCurrency: Currency,

  override var opData: HashMap<String, Any>? = null
) : OpalRetailInterface
