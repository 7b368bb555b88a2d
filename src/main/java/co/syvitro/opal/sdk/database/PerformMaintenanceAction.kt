/*
 * Calls performMaintenance on every kit returned by TBOpalKit.getKitsList, in list order.
 */
package co.syvitro.opal.sdk.database

import co.syvitro.opal.sdk.kit.TBOpalKit

/**
 * Runs the maintenance of every registered kit.
 */
class PerformMaintenanceAction : () -> Unit {
    override fun invoke() {
        TBOpalKit.getKitsList().forEach { it.performMaintenance() }
    }
}
