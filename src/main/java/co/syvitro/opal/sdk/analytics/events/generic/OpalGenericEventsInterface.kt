/*
 * Declares an analytics event that carries an optional data map and can send itself.
 */
package co.syvitro.opal.sdk.analytics.events.generic

interface OpalGenericEventsInterface {
    var opData: HashMap<String, Any>?
    fun send()
}
