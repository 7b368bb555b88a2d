/*
 * Keeps one shared ConfigurationManager and a companion-level Features value that records the
 * status of each feature. loadFromJson takes configuration.features from a response, stores it
 * with SharedPreferencesHelper, parses it, and ends the analytics session when report usage is
 * disabled. Each read of instance parses the stored JSON again, so checks use the last stored
 * configuration. isFeatureEnabled returns true only when the matching status equals
 * FEATURE_STATUS_ENABLED, and otherwise logs a warning.
 */
package co.syvitro.opal.sdk.configuration

import androidx.annotation.Keep

import co.syvitro.opal.sdk.kit.TBOpalKit
import co.syvitro.opal.sdk.kit.iface.AnalyticsInterface
import co.syvitro.opal.sdk.util.Statics
import co.syvitro.opal.sdk.util.helper.Logger
import co.syvitro.opal.sdk.util.helper.SharedPreferencesHelper

import org.json.JSONException
import org.json.JSONObject

/**
 * Manager for the configuration section
 */
class ConfigurationManager private constructor() {

    @Keep
    companion object {
        /**
         * Feature status disabled
         */
        const val FEATURE_STATUS_DISABLED = 0

        /**
         * Feature status enabled
         */
        const val FEATURE_STATUS_ENABLED = 1

        /**
         * Feature id for ReportUsage
         */
        const val FEATURE_REPORT_USAGE = 100

        /**
         * Feature id for Push
         */
        const val FEATURE_PUSH = 300

        /**
         * Feature id for Places
         */
        const val FEATURE_PLACES = 400

        /**
         * The features enabled for this Application
         */
        private var features: Features? = null

        /**
         * The ConfigurationManager singleton instance
         */
        private var sharedInstance: ConfigurationManager? = null

        /**
         * Shared instance, with the features reloaded from the stored configuration
         */
        val instance: ConfigurationManager?
            get() {
                if (sharedInstance == null) {
                    sharedInstance = ConfigurationManager()
                }
                // Runs on every access, not just the first, so features is replaced from storage
                // each time the shared instance is obtained.
                val featuresJson = SharedPreferencesHelper.getOpalFeaturesConfiguration()
                features = parseFeatures(featuresJson)
                return sharedInstance
            }

        /**
         * Parse Features
         * @param json input features json
         * @return Local Features
         */
        private fun parseFeatures(json: JSONObject?): Features {
            // Each key is read in its own try block, so a missing or non-integer key leaves only
            // that status at the Features default. For example, {"push":1} sets pushStatus to 1,
            // and the other two keep their defaults.
            val newFeatures = Features()
            if (json != null) {
                try {
                    newFeatures.pushStatus = json.getInt("push")
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                try {
                    newFeatures.reportUsageStatus =
                            json.getInt("report_usage")
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                try {
                    // The Places status is read from the "macro_location" key, not from a key
                    // named after the feature.
                    newFeatures.placesStatus =
                            json.getInt("macro_location")
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            return newFeatures
        }


    }

    /**
     * Load features from configurations
     * @param response JSON response as JSONOBject
     */
    fun loadFromJson(response: JSONObject) {
        try {
            // If either nested object is absent, getJSONObject throws JSONException, and nothing
            // is stored or replaced.
            val featuresInfo =
                response.getJSONObject("configuration").getJSONObject("features")
            // Stored before parsing so that the next instance access parses this same
            // configuration again.
            SharedPreferencesHelper.setOpalFeaturesConfiguration(featuresInfo)
            features = parseFeatures(featuresInfo)
            // features was assigned on the line before, so the non-null assertion holds here.
            if (features!!.reportUsageStatus == FEATURE_STATUS_DISABLED) {
                // The kit is looked up by name and cast to a nullable type, so when no analytics
                // kit is registered, the session invalidation is skipped.
                val analyticsKit = TBOpalKit
                    .getKitByName("OPAL_ANALYTICS") as AnalyticsInterface?
                analyticsKit?.invalidateSession()
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }

    }

    /**
     * Check is a feature is marked enabled
     * @param feature Feature type
     * @return boolean representing feature status
     */
    fun isFeatureEnabled(feature: Int): Boolean {
        // With no parsed features, every feature reports disabled, and no warning is logged.
        val currentFeatures = features ?: return false
        var featureName = ""
        when (feature) {
            FEATURE_REPORT_USAGE -> {
                featureName = "REPORT USAGE"
                if (currentFeatures.reportUsageStatus != FEATURE_STATUS_ENABLED) {
                    Logger.external().w((Statics.OPAL_TAG), "Feature " + featureName + " is not enabled for this Application")
                } else {
                    return true
                }
            }
            FEATURE_PLACES -> {
                featureName = "PLACES"
                if (currentFeatures.placesStatus != FEATURE_STATUS_ENABLED) {
                    Logger.external().w((Statics.OPAL_TAG), "Feature " + featureName + " is not enabled for this Application")
                } else {
                    return true
                }
            }
            FEATURE_PUSH -> {
                featureName = "PUSH"
                if (currentFeatures.pushStatus != FEATURE_STATUS_ENABLED) {
                    Logger.external().w((Statics.OPAL_TAG), "Feature " + featureName + " is not enabled for this Application")
                } else {
                    return true
                }
            }
            else -> Logger.external().w((Statics.OPAL_TAG), "Feature " + featureName + " is not enabled for this Application")
        }
        return false
    }

}
