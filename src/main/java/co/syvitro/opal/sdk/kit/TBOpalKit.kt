/*
 * Serves as base class and shared registry for the SDK's feature kits. Kits are stored by name in
 * availableKits, through registerKit or registerKits, or are created by reflection in
 * getKitWithName. initializeKits walks every registered kit: it merges the kit's jobs into the
 * shared availableJobs, lets the kit schedule them, and runs initialize once. validateKitVersions
 * rejects any set of kits whose versions differ.
 */
package co.syvitro.opal.sdk.kit

import androidx.annotation.Keep
import co.syvitro.opal.sdk.configuration.ConfigurationManager
import co.syvitro.opal.sdk.exception.TBOpalConfigurationException
import co.syvitro.opal.sdk.util.helper.Logger
import java.beans.PropertyChangeListener
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

abstract class TBOpalKit : PropertyChangeListener {
    open val init = AtomicBoolean(false)
    /**
     * Holds the jobs this kit declares through addKitJob, keyed by name. addJobs copies them into
     * availableJobs.
     */
    private val kitJobs = ConcurrentHashMap<String, Class<*>>()

    abstract val version: String
    abstract val feature: Int
    abstract val name: String

    fun addPropertyChangeListener() {}

    open fun addJobs() {
        // Old jobs are cleared first. A name already present in availableJobs is overwritten by
        // this kit's class.
        clearOldJobs()
        availableJobs.putAll(kitJobs)
    }

    abstract fun clearOldJobs()

    abstract fun performMaintenance()

    /**
     * Schedule kit specific jobs here.
     */
    abstract fun scheduleJobs()

    fun addKitJob(name: String, jobClass: Class<*>) {
        kitJobs.put(name, jobClass)
    }

    open val isAvailable: Boolean get() {
        // Throws if ConfigurationManager has no instance yet. Otherwise the kit's feature number
        // decides.
        return ConfigurationManager.instance!!.isFeatureEnabled(feature)
    }

    open fun isInitialised(): Boolean {
        return init.get()
    }

    /**
     * Called from [initializeKits] only while the kit is not initialised yet.
     */
    abstract fun initialize()

    @Keep
    companion object {

        const val KIT_CORE = "OPAL_CORE"

        const val KIT_ANALYTICS = "OPAL_ANALYTICS"

        const val KIT_PUSH = "OPAL_PUSH"

        const val KIT_PLACES = "OPAL_PLACES"

        var instance: TBOpalKit? = null

        val availableKits = ConcurrentHashMap<String, TBOpalKit>()
        val availableJobs = ConcurrentHashMap<String, Class<*>>()
        private val kitClassNames = HashMap<String, String>()

        @JvmStatic
        private val TAG = TBOpalKit::class.java.simpleName

        init {
            kitClassNames[KIT_CORE] = "co.syvitro.opal.sdk.database.CoreKit"
            kitClassNames[KIT_ANALYTICS] = "co.syvitro.opal.sdk.analytics.OpalAnalytics"
            kitClassNames[KIT_PUSH] = "co.syvitro.opal.sdk.push.OpalPush"
            kitClassNames[KIT_PLACES] = "co.syvitro.opal.sdk.places.OpalPlaces"
        }

        fun getKitByName(name: String): TBOpalKit? {
            return availableKits[name]
        }

        fun getKitWithName(kit: String, arg: String? = null): TBOpalKit? {
            return try {
                // An unknown kit yields a null class name, which makes forName throw, so the catch
                // returns null.
                val clazz = Class.forName(kitClassNames[kit])
                // Only the push kit's init takes the String argument; the other kits' init takes
                // none.
                return if (kit == KIT_PUSH) {
                    clazz.getMethod("init", String::class.java).invoke(clazz, arg) as TBOpalKit
                } else {
                    clazz.getMethod("init").invoke(clazz) as TBOpalKit
                }
            } catch (ex: Exception) {
                Logger.internal().e(TAG, "getKit $kit", ex)
                null
            }
        }

        fun getKitsList(): Collection<TBOpalKit> {
            return availableKits.values
        }

        fun initializeKits() {
            // Jobs are added and scheduled on every call, even for kits that are already
            // initialised.
            getKitsList().forEach {
                it.addJobs()
                it.scheduleJobs()

                // The flag is set before initialize runs, so a kit whose initialize throws still
                // counts as initialised, and the exception escapes the loop.
                if (!it.isInitialised()) {
                    it.init.set(true)
                    it.initialize()
                }
            }
        }

        fun registerKits(vararg opalKits: TBOpalKit?) {
            for (kit in opalKits) {
                // Null entries are skipped. A later kit with the same name replaces an earlier
                // one.
                if (kit != null) {
                    val name = kit.name
                    availableKits[name] = kit
                }
            }
        }

        fun registerKits(opalKits: ArrayList<TBOpalKit>?) {
            opalKits?.toTypedArray()?.let { registerKits(*it) }
        }

        @Throws(TBOpalConfigurationException::class)
        fun validateKitVersions() {
            val versions = HashSet<String>()
            // Example: versions 2.1 and 2.1 collapse to one entry and pass, while 2.1 and 2.2 give
            // two entries and throw. No kits at all also passes.
            getKitsList().forEach {
                versions.add(it.version)
            }

            if (versions.size > 1) {
                val message = "OPAL Kits must be in the same version. Found: $versions"
                throw TBOpalConfigurationException(message)
            }
        }
    }

    fun registerKit() {
        availableKits[name] = this
    }

    fun unregisterKit() {
        // The entry is removed only if it still maps to this instance, so a different kit under
        // the same name stays registered.
        availableKits.remove(name, this)
    }
}
