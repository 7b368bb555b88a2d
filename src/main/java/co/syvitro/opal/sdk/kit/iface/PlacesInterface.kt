/*
 * Adds an enabled flag to the base kit contract for the places kit.
 */
package co.syvitro.opal.sdk.kit.iface

interface PlacesInterface : BaseKitInterface {
    val isEnabled: Boolean
}
