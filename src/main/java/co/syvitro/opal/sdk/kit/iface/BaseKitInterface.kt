/*
 * Declares what every kit offers: availability, table clearing, and an init that returns itself
 * cast to TBOpalKit.
 */
package co.syvitro.opal.sdk.kit.iface

import co.syvitro.opal.sdk.kit.TBOpalKit

interface BaseKitInterface {
    val isAvailable: Boolean
    fun emptyTables()
    fun init(): TBOpalKit = this as TBOpalKit
}
