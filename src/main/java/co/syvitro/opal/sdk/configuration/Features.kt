/*
 * Holds three integer feature statuses, each starting at 0 until it is set.
 */
package co.syvitro.opal.sdk.configuration

/**
 * Feature statuses sent by the server at INIT; 1 is enabled, and each is off until the server says so.
 */
class Features {
    var pushStatus: Int = 0
    var reportUsageStatus: Int = 0
    var placesStatus: Int = 0
}
