/*
 * Reads the SDK's current application only for its side effect: the getter throws when none is
 * set, and otherwise nothing happens.
 */
package app.push

import co.syvitro.opal.sdk.database.TBOpalManager
import co.syvitro.opal.sdk.exception.TBOpalException

object SdkStateChecker {
    /** Throws a [TBOpalException] while the SDK has no application. */
    @Throws(TBOpalException::class)
    fun ensureInitialized() {
        TBOpalManager.getInstance().currentApplicationOrThrow
    }
}
