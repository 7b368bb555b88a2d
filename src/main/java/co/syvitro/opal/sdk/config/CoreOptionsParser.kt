/*
 * Moves CoreOptions to and from Java properties files. saveProperties writes an instance to the
 * app's private files directory, encoding key and secret with ConfigValueCodec. loadProperties
 * reads the bundled asset file by default or a named private file, decodes those two values and
 * builds CoreOptions through its internal constructor, which validates them and sets the base URL.
 * The two existence checks report whether the private local file or the bundled asset is present.
 * Failures are printed or logged and end in an early return, null or false instead of a thrown
 * exception.
 */
package co.syvitro.opal.sdk.config

import android.content.Context
import co.syvitro.opal.sdk.util.helper.ConfigValueCodec
import co.syvitro.opal.sdk.util.helper.Logger
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Properties

object CoreOptionsParser {

    /**
     * The default name differs from loadProperties' default, so reading back a saved file needs
     * this name passed explicitly. A null options still writes a file with no entries.
     */
    fun saveProperties(context: Context, options: CoreOptions?, fileName: String = "opal_sdk_local.properties") {

        val properties = Properties()

        val fos: FileOutputStream

        try {
            // Opening without append truncates any existing file; if opening fails nothing is
            // written and the method returns before fos is used.
            fos = FileOutputStream(context.filesDir.canonicalPath + "/" + fileName)
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }

        try {
            if (options != null) {

                options.applicationName?.let { properties.setProperty("OP_application_name", it) }

                properties.setProperty("OP_application_key", ConfigValueCodec.encode(options.applicationKey))
                properties.setProperty("OP_application_secret", ConfigValueCodec.encode(options.applicationSecret))
                properties.setProperty("OP_environment", options.applicationEnvironment)
                // Booleans are stored as "true" or "false", which toBoolean in loadProperties
                // reads back unchanged.
                properties.setProperty("OP_in_production", options.isInProduction.toString())
                options.senderId?.let { properties.setProperty("OP_sender_id", it) }
                options.version?.let { properties.setProperty("OP_version", it) }

                properties.setProperty("OP_analytics_kit", options.isAnalyticsKitEnabled.toString())
                properties.setProperty("OP_push_kit", options.isPushKitEnabled.toString())
                properties.setProperty("OP_places_kit", options.isPlacesKitEnabled.toString())

                properties.setProperty("OP_scheme", options.scheme)

            }

            properties.store(fos, null)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                fos.close()
            } catch (ignored: IOException) {
            }

        }
    }

    fun loadProperties(context: Context, fileName: String = "opal_sdk.properties") : CoreOptions? {

        var inputStream: InputStream? = null
        val properties = Properties()

        try {
            // Only the exact default name is read from the APK assets; any other name, including
            // the local file name, is opened from filesDir.
            if (fileName == "opal_sdk.properties")
                inputStream = context.resources.assets.open(fileName)
            else
                inputStream = FileInputStream(context.filesDir.canonicalPath + "/" + fileName)
            properties.load(inputStream)

        } catch (e: Exception) {
            e.printStackTrace()
            // the stream may already be open when loading fails
            try {
                inputStream?.close()
            } catch (ignored: IOException) {
            }
            return null
        }

        try {

            val applicationName = properties.getProperty("OP_application_name")
            // Key and secret pass through the same codec saveProperties encoded them with; any
            // exception from here to the return, including the constructor's validation error,
            // lands in the catch and yields null.
            val applicationKey = ConfigValueCodec.decode(properties.getProperty("OP_application_key"))
            val applicationSecret = ConfigValueCodec.decode(properties.getProperty("OP_application_secret"))
            val environment = properties.getProperty("OP_environment")
            // toBoolean compares case-insensitively with "true", so "TRUE" gives true and "yes"
            // gives false.
            val inProduction = properties.getProperty("OP_in_production").toBoolean()
            val senderId = properties.getProperty("OP_sender_id")
            var version = properties.getProperty("OP_version")

            val analyticsKit = properties.getProperty("OP_analytics_kit").toBoolean()
            val pushKit = properties.getProperty("OP_push_kit").toBoolean()
            val placesKit = properties.getProperty("OP_places_kit").toBoolean()

            val scheme = properties.getProperty("OP_scheme")

            // Constructing here also calls TBOpalConfig.setBaseUrl with the loaded environment; a
            // null scheme is passed through as null, not replaced by the constructor's default.
            val option = CoreOptions(
                    applicationKey,
                    applicationSecret,
                    environment,
                    inProduction,
                    applicationName,
                    scheme
            )
            option.senderId = senderId
            option.setAnalyticsKit(analyticsKit)
            option.setPushKit(pushKit)
            option.setPlacesKit(placesKit)
            option.version = version

            return option

        } catch (e: Exception) {
            e.printStackTrace()
            return null
        } finally {
            try {
                inputStream?.close()
            } catch (ignored: IOException) {
            }

        }

    }

    fun localPropertiesFileExist(context: Context): Boolean {

        try {
            // Only the fixed local file name is checked, whatever name was given to
            // saveProperties.
            if (context.fileList().contains("opal_sdk_local.properties")) {
                Logger.internal().d("CoreOptionsParser", "opal_sdk_local.properties found")
                return true
            } else {
                Logger.internal().d("CoreOptionsParser", "opal_sdk_local.properties is missing")
            }
        } catch (e: Exception) {
            Logger.internal().e("CoreOptionsParser", "localPropertiesFileExist", e)
        }

        return false
    }

    fun propertiesFileExist(context: Context): Boolean {

        try {
            // Lists only the root of the assets folder, which is where loadProperties opens the
            // default file.
            if (context.resources.assets.list("").contains("opal_sdk.properties")) {
                Logger.internal().d("CoreOptionsParser", "opal_sdk.properties found")
                return true
            } else {
                Logger.internal().d("CoreOptionsParser", "opal_sdk.properties is missing")
            }
        } catch (e: Exception) {
            Logger.internal().e("CoreOptionsParser", "propertiesFileExist", e)
        }

        return false
    }

}
