/*
 * Validates the preference tags, then creates the stored preferences when none exist or updates
 * them when needsUpdate reports a difference. After that it flushes pending preference requests.
 * Any TBOpalException along the way is logged under the given tag and stops the remaining steps.
 */
package co.syvitro.opal.sdk.preference

import co.syvitro.opal.sdk.database.Preferences
import co.syvitro.opal.sdk.database.TBOpalManager
import co.syvitro.opal.sdk.exception.TBOpalException
import co.syvitro.opal.sdk.util.helper.Logger

/**
 * Stores the validated preference tags when they differ from the stored ones, then sends them.
 */
internal class RegisterPreferencesAction(private val tag: String, private val preferences: Set<String>) : () -> Unit {
    override fun invoke() {
        try {
            // Validation runs first, so an invalid set is neither stored nor sent.
            Preferences.validatePreferenceSet(preferences)
            val stored = TBOpalManager.getInstance().currentApplicationOrThrow.preferences
            if (stored == null) {
                Preferences.createPreferences(preferences)
            } else if (stored.needsUpdate(preferences)) {
                stored.updatePreferences(preferences)
            }
            // The flush runs even when nothing changed, so requests that were already pending
            // still go out.
            PreferenceManager.getInstance().flushPending()
        } catch (e: TBOpalException) {
            Logger.external().e(tag, e.message)
        }
    }
}
