/*
 * Holds the SDK's application configuration: key, secret, environment, production flag, optional
 * name, sender id, version, scheme and three kit switches. Both constructors fill key, secret and
 * environment, check them with validateApplicationOptions and pass the environment to
 * TBOpalConfig.setBaseUrl, so building an instance also changes that shared setting.
 * CoreOptionsParser uses the internal constructor and the public one takes an Application record.
 * Kit flags, sender id and version are set afterwards.
 */
package co.syvitro.opal.sdk.config

import co.syvitro.opal.sdk.database.Application
import co.syvitro.opal.sdk.exception.TBOpalConfigurationException
import co.syvitro.opal.sdk.exception.TBOpalException
import co.syvitro.opal.sdk.util.helper.TBOpalConfig
import co.syvitro.opal.sdk.util.helper.UtilitiesHelper
import java.io.Serializable

class CoreOptions : Serializable {

    /**
     * Only the constructors assign this; it stays false when the internal constructor's
     * inProduction argument is omitted.
     */
    var isInProduction: Boolean = false
        private set

    var senderId: String? = null
    lateinit var applicationKey: String
        private set
    lateinit var applicationSecret: String
        private set
    lateinit var applicationEnvironment: String
        private set
    var applicationName: String? = null
    var version: String? = null

    var isAnalyticsKitEnabled: Boolean = false
    var isPushKitEnabled: Boolean = false
    var isPlacesKitEnabled: Boolean = false
    var scheme: String? = null

    /**
     * The scheme default is built from the key, so a key of "abc" gives "OPabc"; it applies only
     * when the argument is omitted, and a passed null stays null.
     */
    @Throws(TBOpalException::class)
    internal constructor(
            applicationKey: String,
            applicationSecret: String,
            applicationEnvironment: String,
            inProduction: Boolean = false,
            applicationName: String?,
            scheme: String? = "OP" + applicationKey
            ){
        this.applicationKey = applicationKey
        this.applicationSecret = applicationSecret

        this.isInProduction = inProduction
        this.applicationEnvironment = applicationEnvironment
        this.applicationName = applicationName
        this.scheme = scheme

        validateApplicationOptions()
        TBOpalConfig.setBaseUrl(applicationEnvironment)
    }

    @Throws(TBOpalException::class)
    constructor(application: Application) {

        // orEmpty turns a null field into an empty string, so every lateinit property is assigned
        // and a missing value is reported by validation rather than as an uninitialized-property
        // error.
        this.applicationKey =  application.applicationKey.orEmpty()
        this.applicationSecret =  application.applicationSecret.orEmpty()
        this.isInProduction = application.isInProduction
        this.applicationEnvironment = application.environment.orEmpty()

        TBOpalConfig.setBaseUrl(applicationEnvironment)

        validateApplicationOptions()
    }

    @Throws(TBOpalException::class)
    private fun validateEnvironment() {
        if (UtilitiesHelper.isEmpty(applicationEnvironment)) {
            throw TBOpalConfigurationException("Environment is empty. Please check the OPAL SDK Documentation")
        }
    }

    @Throws(TBOpalException::class)
    private fun validateApplicationKey() {
        if (UtilitiesHelper.isEmpty(applicationKey)) {
            throw TBOpalConfigurationException("ApplicationKey is empty. Please check the OPAL SDK Documentation")
        }
    }

    @Throws(TBOpalException::class)
    private fun validateApplicationSecret() {
        if (UtilitiesHelper.isEmpty(applicationSecret)) {
            throw TBOpalConfigurationException("ApplicationSecret is empty. Please check the OPAL SDK Documentation")
        }
    }

    fun setAnalyticsKit(analyticsKitEnabled: Boolean) {
        this.isAnalyticsKitEnabled = analyticsKitEnabled
    }

    fun setPlacesKit(placesKitEnabled: Boolean) {
        this.isPlacesKitEnabled = placesKitEnabled
    }

    fun setPushKit(pushKitEnabled: Boolean) {
        this.isPushKitEnabled = pushKitEnabled
    }

    /**
     * Checks run key, secret, then environment, so only the first empty value is reported in the
     * thrown TBOpalConfigurationException.
     */
    @Throws(TBOpalException::class)
    fun validateApplicationOptions(){
        validateApplicationKey()
        validateApplicationSecret()
        validateEnvironment()
    }

}
