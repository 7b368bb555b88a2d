package co.syvitro.opal.sdk.analytics.events.generic

import androidx.annotation.Keep

/**
 * [OpalGenericEventItem]
 *
 * Holds the structure of the [OpalGenericEventsInterface] that would be applied for any generic event.
 * This event object will holds the custom [opData].
 *
 * @property opData HashMap<String, Any>?
 */
@Keep abstract class OpalGenericEventItem(
  override var opData: HashMap<String, Any>? = null
  ): OpalGenericEventsInterface {

  /**
   * This only makes sure opData is non-null; it logs nothing itself.
   */
  override fun send() {
    if (opData == null)
      opData = HashMap()
  }

}
