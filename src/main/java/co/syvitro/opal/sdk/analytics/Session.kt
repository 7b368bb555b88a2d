/*
 * Holds the current session id, event sequence counter and campaign ids, which AnalyticsKit reads
 * and resets.
 */
package co.syvitro.opal.sdk.analytics

import java.util.HashSet

object Session {
    internal var sessionId: String? = null
    internal var sequence = 0
    internal var campaignIds = HashSet<String>()
}
