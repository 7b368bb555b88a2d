/*
 * baseUrl stays empty until setBaseUrl runs.
 */
package co.syvitro.opal.sdk.util.helper

/**
 * The server's base URL. The environment setting is the base URL; the system property
 * [BASE_URL_PROPERTY] overrides it (tests and the launcher point it at a local server).
 */
object TBOpalConfig {
    const val BASE_URL_PROPERTY = "opal.url"

    var baseUrl: String = ""
        private set

    fun setBaseUrl(environment: String) {
        // trimEnd removes every trailing slash, not just one.
        baseUrl = System.getProperty(BASE_URL_PROPERTY, environment).trimEnd('/')
    }
}
