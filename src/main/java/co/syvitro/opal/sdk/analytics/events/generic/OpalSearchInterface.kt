/*
 * Declares a search analytics event that holds its query text and logs itself.
 */
package co.syvitro.opal.sdk.analytics.events.generic

interface OpalSearchInterface {
    var opQuery: String
    fun logEvent()
}
