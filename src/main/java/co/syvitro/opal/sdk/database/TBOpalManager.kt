package co.syvitro.opal.sdk.database

import android.content.Context
import android.util.Log
import androidx.annotation.Keep
import co.syvitro.opal.sdk.InitializationMode
import co.syvitro.opal.sdk.Opal
import co.syvitro.opal.sdk.config.CoreOptions
import co.syvitro.opal.sdk.config.CoreOptionsParser
import co.syvitro.opal.sdk.exception.TBOpalConfigurationException
import co.syvitro.opal.sdk.exception.TBOpalException
import co.syvitro.opal.sdk.exception.TBOpalNotInitializedException
import co.syvitro.opal.sdk.io.RequestManager
import co.syvitro.opal.sdk.kit.TBOpalKit
import co.syvitro.opal.sdk.user.UserManager
import co.syvitro.opal.sdk.util.Extensions
import co.syvitro.opal.sdk.util.TBOpalExecutor
import co.syvitro.opal.sdk.util.TBOpalRunnable
import co.syvitro.opal.sdk.util.helper.Logger
import co.syvitro.opal.sdk.util.helper.ManifestValidatorHelper
import co.syvitro.opal.sdk.util.helper.UtilitiesHelper

/**
 * Single shared manager: the constructor is private, so every caller goes through getInstance(),
 * which creates the instance on first use and returns the same one afterwards.
 */
class TBOpalManager private constructor() {

    /**
     * Get the currents {@link Application}
     * @return current {@link Application}
     */
    val currentApplication: Application
        get() = Application.getCurrentApplication()!!

    /**
     * Get the current {@link Application} or throw a [TBOpalNotInitializedException]
     * when conditions are met
     * @return current {@link Application}
     */
    val currentApplicationOrThrow: Application
        @Throws(TBOpalException::class)
        get() {
            val application = Application.getCurrentApplication()
            if (application != null) {
                return application
            }

            throw TBOpalNotInitializedException("OPAL is not initialized. Please check the OPAL SDK Documentation")
        }

    /**
     * When no options have been assigned, the first read loads them from
     * "opal_sdk_local.properties" through Opal.Companion.ctx, so init() must have stored the
     * context first. It stays null if that load yields nothing.
     */
    var coreOptions: CoreOptions? = null
        get() {
            if (field == null) {
                field = CoreOptionsParser.loadProperties(Opal.ctx, "opal_sdk_local.properties")
            }
            return field
        }

    /**
     * Add given {@link CoreOptions} to the OPAL SDK
     * @param coreOptions [CoreOptions]
     */
    private fun addKits(coreOptions: CoreOptions?) {
        if (coreOptions != null) {

            Logger.internal().d(TAG, "addKits")
            val kits = ArrayList<TBOpalKit>()
            // CoreKit is always registered first. Each optional kit is added only when enabled and
            // resolvable by name; a kit that cannot be found is skipped without error.
            kits.add(CoreKit.getInstance()!!)

            if (coreOptions.isAnalyticsKitEnabled) {
                val analyticsKit = TBOpalKit.getKitWithName("OPAL_ANALYTICS")
                if (analyticsKit != null) {
                    kits.add(analyticsKit)
                }
            }

            if (coreOptions.isPushKitEnabled) {
                // Only the push kit receives the senderId.
                val pushKit = TBOpalKit.getKitWithName("OPAL_PUSH", coreOptions.senderId)
                if (pushKit != null) {
                    kits.add(pushKit)
                }
            }

            if (coreOptions.isPlacesKitEnabled) {
                val placesKit = TBOpalKit.getKitWithName("OPAL_PLACES")
                if (placesKit != null) {
                    kits.add(placesKit)
                }
            }
            TBOpalKit.registerKits(kits)
        }
    }

    /**
     * Active {@link PushGateway} method which returns an active {@link PushGateway}
     * reference based on the given senderId attached to this {@link Application}.
     * @param senderId Your project's GCM/FCM Sender ID key
     * @return the active {@link PushGateway} reference
     * @throws TBOpalConfigurationException if the given senderId is null or empty
     */
    @Throws(TBOpalException::class)
    fun getActivePushGateway(senderId: String, initializationMode: InitializationMode): PushGateway {
        // An empty senderId is rejected before any gateway is looked up or created.
        return if (UtilitiesHelper.isEmpty(senderId)) {
            throw TBOpalConfigurationException("FCMSenderID is invalid")
        } else PushGateway.getOrCreatePushGateway(currentApplication, senderId, initializationMode)
    }

    /**
     * Force [TBOpalManager]'s start on the OPAL executor
     */
    fun forceStart() {
        // force = true sends the device update even when the device reports no pending change.
        // shouldRestart = true logs a restart instead of the initialization messages.
        TBOpalExecutor.submit(TBOpalRunnable(TAG, "forceStart") { startOpal(true, true) })
    }

    /**
     * Get the active {@link User} reference
     * @return the active {@link User} reference
     */
    val activeUser: User? get() {
        return Application.getCurrentApplication()?.activeUser
    }

    /**
     * Perform OPAL Maintenance asynchronously on the OPAL executor
     */
    fun performMaintenance() {
        TBOpalExecutor.submit(TBOpalRunnable(TAG, "performMaintenance", PerformMaintenanceAction()))
    }

    fun restart(): Boolean {
        // Unlike forceStart(), this runs on the caller's thread and returns the start result
        // directly.
        return startOpal(false, true)
    }

    /**
     *
     * Set advertising identifier
     *
     * @param adId The advertising identifier provided by Google Play Services
     */
    fun setAdvertisingId(adId: String?) {
        TBOpalExecutor.submit(TBOpalRunnable(TAG, "setAdvertisingId") {
            val device = currentApplication.device
            // Writes only when the value actually differs, so a repeated call with the same id
            // changes nothing.
            if (device!= null && device.getAdvertisingID() != adId) {
                Logger.internal().e(TAG, "Setting Advertising ID: $adId")
                device.setAdvertisingID(adId)
            }
        })
    }

    /**
     * @param force `true` to update the device even when it does not need an update
     * @param shouldRestart `true` when the OPAL SDK is being restarted
     * @return `true` if the OPAL SDK was started, `false` otherwise
     */
    private fun startOpal(force: Boolean = false, shouldRestart: Boolean = true): Boolean {
        Logger.internal().d(TAG, "startOpal")
        try {
            TBOpalKit.validateKitVersions()
            ManifestValidatorHelper.validateManifestConfiguration()
            if (coreOptions == null) {
                throw TBOpalNotInitializedException("coreOptions == null")
            }

            val application = Application.getOrCreateApplication(coreOptions!!)
            // Production logs at level 6, every other build at level 3.
            Logger.setLogLevel(if (coreOptions!!.isInProduction) Log.ERROR else Log.DEBUG)

            if (shouldRestart) {
                Logger.internal().e(TAG, "restart")
            } else {
                Logger.external().d("Initializing OPAL v.3.2.4-beta05")
            }

            // The active user must exist before the device update and kit initialization below.
            UserManager.createActiveUserIfMissing()

            val device = application.device
            if (device != null) {
                // Read before the update request so the request can report whether the SDK version
                // changed.
                val versionChanged = device.sdkVersionChanged()
                Logger.internal().d(TAG, "device needs update ${device.needsUpdate()}")
                if (device.needsUpdate() || force) {
                    RequestManager.getInstance().updateActiveDeviceInOpal(versionChanged)
                }
            }

            TBOpalKit.initializeKits()

            if (!shouldRestart) {
                Logger.external().d("OPAL was initialized successfully")
            }

            return true

        } catch (ex: TBOpalException) {
            // Appending "" makes a null message log as the text "null".
            Logger.external().e(ex.message + "")
            return false

        }

    }

    @Keep
    companion object {
        private var instance: TBOpalManager? = null
        private val TAG = TBOpalManager::class.java.simpleName

        @JvmStatic
        @Synchronized
        fun getInstance(): TBOpalManager {
            if (instance != null) {
                return instance as TBOpalManager
            } else {
                instance = TBOpalManager()
                return instance as TBOpalManager
            }
        }

        /**
         * Initialize the OPAL SDK.
         *
         *
         * You **MUST** initialize the OPAL SDK before you make any
         * configuration.
         *
         *
         * The initialization runs on the OPAL executor.
         *
         * @param context An instance of the application context (or activity)
         * to initialize the OPAL SDK.
         * @param coreOptions An instance of {@link CoreOptions} to set-up
         */
        fun init(context: Context, coreOptions: CoreOptions? = null) {
            // OPAL only runs in the main process
            if (!with(Extensions) { context.isInMainProcess() }) {
                // Outside the main process nothing is stored and the executor is never
                // initialized.
                return
            }

            // Stored before any executor work because the lazy coreOptions getter reads this
            // context.
            Opal.Companion.ctx = context

            // Initialize the Thread Executor controller
            TBOpalExecutor.init()
            // Option sources in order of precedence: an existing properties file, then the passed
            // coreOptions, then the local properties file.
            TBOpalExecutor.submit(TBOpalRunnable(TBOpalManager.TAG, "init") {
                if (CoreOptionsParser.propertiesFileExist(context)) {
                    Logger.internal().e("init", "with file")
                    val manager = getInstance()
                    val options = CoreOptionsParser.loadProperties(context)
                    getInstance().addKits(options)
                    CoreOptionsParser.saveProperties(context, options)
                    manager.coreOptions = options
                } else if (coreOptions != null) {
                    Logger.internal().e("init", "with coreOptions")
                    CoreOptionsParser.saveProperties(context, coreOptions)
                    getInstance().addKits(coreOptions)
                    getInstance().coreOptions = coreOptions
                } else {
                    Logger.internal().e("init", "with local file")
                    // The local file is parsed only when there are no options yet or no kits have
                    // been registered.
                    if (getInstance().coreOptions == null || TBOpalKit.getKitsList().isEmpty()) {
                        if (CoreOptionsParser.localPropertiesFileExist(context)) {
                            Logger.internal().e("init", "parse local file")
                            val manager = getInstance()
                            val options = CoreOptionsParser.loadProperties(context, "opal_sdk_local.properties")
                            getInstance().addKits(options)
                            manager.coreOptions = options
                        }
                    }
                }
                // With no options, or a failed start, the current options (possibly null) are
                // saved and the executor is shut down immediately.
                if (getInstance().coreOptions == null || !getInstance().startOpal(false, false)) {
                    CoreOptionsParser.saveProperties(context, getInstance().coreOptions)
                    TBOpalExecutor.shutdownNow()
                }
            })
        }
    }
}
