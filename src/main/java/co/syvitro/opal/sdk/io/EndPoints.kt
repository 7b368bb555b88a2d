/*
 * Builds each server URL by appending a fixed path to TBOpalConfig.baseUrl.
 */
package co.syvitro.opal.sdk.io

import co.syvitro.opal.sdk.util.helper.TBOpalConfig

/**
 * The server's URLs, built from the base URL when read.
 */
object EndPoints {
    /**
     * Each property is a getter, so it reads baseUrl on every access and follows later changes.
     * With base b, INIT_URL is b/init, and a base ending in a slash gives a doubled slash.
     */
    val INIT_URL get() = TBOpalConfig.baseUrl + "/init"
    val LOGIN_USER_URL get() = TBOpalConfig.baseUrl + "/user/login"
    val LOGIN_DEFAULT_USER_URL get() = TBOpalConfig.baseUrl + "/user/login_default"
    val REPORT_EVENTS_URL get() = TBOpalConfig.baseUrl + "/events"
    val REGISTER_PREFERENCES_URL get() = TBOpalConfig.baseUrl + "/preferences"
    val UPDATE_FCM_TOKEN_URL get() = TBOpalConfig.baseUrl + "/push/token"
    val ENABLE_PUSH_MESSAGING_URL get() = TBOpalConfig.baseUrl + "/push/enable"
    val DISABLE_PUSH_MESSAGING_URL get() = TBOpalConfig.baseUrl + "/push/disable"
    val GET_INBOX_URL get() = TBOpalConfig.baseUrl + "/inbox"
    val READ_INBOX_ITEM_URL get() = TBOpalConfig.baseUrl + "/inbox/read"
    val DELETE_INBOX_ITEM_URL get() = TBOpalConfig.baseUrl + "/inbox/delete"
}
