/*
 * Holds a single mutable status code, which defaults to 0.
 */
package co.syvitro.opal.sdk.model.error

/**
 * An inbox request's failure; statusCode is the HTTP status, 0 when there was none.
 */
class OpalError {
    var statusCode: Int = 0
}
