package co.syvitro.opal.sdk

import android.app.Application
import android.content.Context
import androidx.annotation.Keep
import co.syvitro.opal.sdk.config.CoreOptions
import co.syvitro.opal.sdk.database.CoreKit
import co.syvitro.opal.sdk.database.TBOpalManager
import co.syvitro.opal.sdk.kit.TBOpalKit
import co.syvitro.opal.sdk.kit.iface.PushInterface
import co.syvitro.opal.sdk.preference.PreferenceManager
import co.syvitro.opal.sdk.user.DefaultUserCallback
import co.syvitro.opal.sdk.user.UserManager
import co.syvitro.opal.sdk.user.UserObservable
import co.syvitro.opal.sdk.util.TBOpalExecutor
import co.syvitro.opal.sdk.util.TBOpalRunnable
import co.syvitro.opal.sdk.util.helper.Logger
import java.util.Objects
import kotlin.jvm.JvmStatic

/**
 * Builder for [co.syvitro.opal.sdk] Public API
 *
 */
class Opal private constructor(app: Application) {

    /**
     * Keeps the companion's public API from being removed or renamed by code shrinking.
     */
    @Keep
    companion object {
        @JvmStatic
        lateinit var ctx: Context

        /**
         * All configuration is static. A later builder overwrites earlier values, and start() uses
         * whatever was set last.
         */
        private var applicationName: String? = null

        private var inProduction: Boolean = false

        private var environment: String? = null

        private var applicationKey: String? = null

        private var applicationSecret: String? = null

        /**
         * Shared [UserObservable] instance.
         */
        internal var userObservable: UserObservable = UserObservable()

        /**
         * Creates the initial builder for co.syvitro.opal.sdk.
         *
         * @param application the current application.
         * @throws NullPointerException if [application] is null.
         */
        @Suppress("DEPRECATION")
        @JvmStatic
        @Throws(NullPointerException::class)
        fun with(application: Application): Opal {
            // Guards Java callers that pass null.
            Objects.requireNonNull(application, "application is null")
            return Opal(application)
        }

        /**
         * Returns the version of the SDK.
         *
         * @return the version of the SDK.
         */
        fun getVersion() = "3.2.4-beta05"

        /**
         * Requests the default user in the background.
         *
         * @param userCallback The callback object that will handle the response.
         */
        @JvmStatic
        fun getDefaultUser(userCallback: DefaultUserCallback) {
            // Runs on the SDK executor. The callback is handled by that background task.
            TBOpalExecutor.submit(
                TBOpalRunnable(
                    "Opal",
                    "getDefaultUser",
                    GetDefaultUserTask(userCallback)
                )
            )
        }

        /**
         * Logs in the given user.
         *
         * @param user The user identifier.
         */
        @JvmStatic
        fun loginUser(user: String) {
            UserManager.loginUser(user)
        }

        /**
         * Logs out the current user.
         */
        @JvmStatic
        fun logoutUser() {
            UserManager.logoutUser()
        }

        /**
         * Registers the keys of the user preferences.
         *
         * @param preferencesSet Set of keys of the user preferences.
         */
        @JvmStatic
        fun registerPreferences(preferencesSet: Set<String>) {
            PreferenceManager.getInstance().registerPreferences(preferencesSet)
        }
    }

    /**
     * The executor is initialized before any task can be submitted, and the core kit is registered
     * before kits added later.
     */
    init {
        TBOpalExecutor.init()
        // The application context is stored, so no Activity is held.
        ctx = app.applicationContext
        TBOpalKit.registerKits(CoreKit.getInstance())
    }

    /**
     * Sets the application name.
     *
     * @param applicationName application name.
     */
    fun applicationName(applicationName: String): Opal {
        Opal.applicationName = applicationName
        return this
    }

    /**
     * Sets the OPAL backend environment.
     *
     * @param environment OPAL backend environment.
     */
    fun environment(environment: String): Opal {
        Opal.environment = environment
        return this
    }

    /**
     * Sets the application key for the OPAL backend.
     *
     * @param applicationKey Application key of your application.
     */
    fun applicationKey(applicationKey: String): Opal {
        Opal.applicationKey = applicationKey
        return this
    }

    /**
     * Sets the application secret for the OPAL backend.
     *
     * @param applicationSecret Application secret of your application.
     */
    fun applicationSecret(applicationSecret: String): Opal {
        Opal.applicationSecret = applicationSecret
        return this
    }

    /**
     * Method to indicate whether a release has been built or is in development.
     *
     * @param inProduction true if, its a build for production, otherwise false.
     */
    fun inProduction(inProduction: Boolean): Opal {
        Opal.inProduction = inProduction
        return this
    }

    /**
     * Add kits to OPAL SDK
     */
    fun addKits(vararg opalKits: TBOpalKit): Opal {
        // Registration is global, not tied to this builder.
        TBOpalKit.registerKits(*opalKits)
        return this
    }

    /**
     * This method to initialize OPAL SDK according to Opal Builder configurations that has been set.
     */
    fun start() {
        try {
            // If no context was set, start() does nothing.
            ctx?.let { context ->
                TBOpalManager.init(
                    context, CoreOptions(
                        applicationKey = applicationKey.orEmpty(),
                        applicationSecret = applicationSecret.orEmpty(),
                        applicationEnvironment = environment.orEmpty(),
                        inProduction = inProduction,
                        applicationName = applicationName
                    ).apply {
                        // Kit flags depend on the names registered through addKits before start().
                        this.isAnalyticsKitEnabled =
                            TBOpalKit.availableKits.keys.contains("OPAL_ANALYTICS")
                        this.isPlacesKitEnabled =
                            TBOpalKit.availableKits.keys.contains("OPAL_PLACES")
                        this.isPushKitEnabled =
                            TBOpalKit.availableKits.keys.contains("OPAL_PUSH")

                        if (isPushKitEnabled) {
                            // Throws if the OPAL_PUSH kit is not a PushInterface. The catch below
                            // handles it.
                            senderId = (TBOpalKit.getKitByName("OPAL_PUSH") as PushInterface).getSenderId()
                        }
                    })
            }
        } catch (e: Exception) {
            // Failures are only logged, not rethrown, and the SDK stays uninitialized.
            Logger.external().e(
                "Failed to initialize OPAL SDK",
                "OPAL is not initialized. Please check the OPAL SDK Documentation"
            )
        }
    }
}
