/*
 * Holds the fields that the inherited content view, share and rate event methods read when
 * logging.
 */
package co.syvitro.opal.sdk.analytics.events.content

import androidx.annotation.Keep

@Keep class OpalContentItem (
    override var opId: String,
    override var opType: String,
    override var opName: String? = null,
    override var opData: HashMap<String, Any>? = null
): OpalContentEventsInterface
