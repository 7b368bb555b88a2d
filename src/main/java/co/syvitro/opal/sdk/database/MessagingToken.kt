/*
 * Holds the application's push messaging token as a MessagingToken row and caches one instance in
 * the companion. setToken writes only when the value differs from the cached field. It then marks
 * the server status false and saves, which lets getPending return the token.
 * getOrCreateMessagingToken returns the cached instance first, then the token linked to the
 * current application. Failing both, it creates a new one that takes over the push gateway's
 * registration ID inside a single transaction.
 */
package co.syvitro.opal.sdk.database

import androidx.annotation.Keep
import co.syvitro.opal.sdk.util.helper.DeviceHelper
import co.syvitro.opal.sdk.util.helper.Logger
import co.syvitro.opal.sdk.util.helper.UtilitiesHelper

/**
 * FCM Token value.
 * Each time the token changes, the server status is set to false and the object is saved in the database.
 */
class MessagingToken : TBOpalDatabaseObject("MessagingToken") {

    /**
     * Refreshes the private token field from contentValues as a side effect, so a later setToken
     * with the same value does nothing.
     */
    fun getToken(): String? {
        token = contentValues.getAsString("token")
        return token
    }

    fun setToken(token: String?) {
        // The comparison is against the private field, which stays null until getToken or setToken
        // runs. Setting the already stored value on a freshly loaded row therefore still marks it
        // false and saves it.
        if (this.token != token) {
            this.token = token
            contentValues.put("token", token)
            setStatusFalse()
            save()
        }
    }

    override val type: Int get() {
        return MODEL_MESSAGING_TOKEN
    }

    /**
     * Should the app requests for a FCM Token
     * @return True if it should request, false otherwise
     */
    fun shouldRequestFCMToken(): Boolean {
        val device = TBOpalManager.getInstance().currentApplication.device
        // Gives true when there is no token or no device record. Otherwise it gives true only when
        // the device's stored app build or OS version differs from the running one.
        if (UtilitiesHelper.isEmpty(getToken()) || device == null) {
            return true
        } else{
            return device.getAppBuild() != DeviceHelper.getApplicationBuild() || device.getOsVersion() != DeviceHelper.getOperatingSystemVersion()
        }
    }

    private var token: String? = null

    @Keep
    companion object {

        private val TAG = MessagingToken::class.java.simpleName
        private var instance: MessagingToken ?=null

        fun getMessagingTokenWithId(id: Long): MessagingToken? {
            // The cache holds one row. Asking for a different id replaces the cached instance, and
            // a missing row sets it to null.
            if(instance== null || instance?.id != id){
                instance = selectSingle(MessagingToken::class.java, "MessagingToken", "Id = ?", arrayOf(id.toString()), null) as MessagingToken ?
            }

            return instance
        }

        private fun createMessagingToken(app: Application?): MessagingToken {
            Logger.internal().d(TAG, "createMessagingToken")

            val messagingToken = MessagingToken()
            messagingToken.setServerStatus()

            // Take over a registration ID already stored on the push gateway
            val pushGateway: PushGateway? = app?.pushGateway
            // setToken saves the row once already, before the transaction below begins.
            pushGateway?.getRegistrationID()?.let {
                messagingToken.setToken(it)
            }

            // The token save, linking it to the app, and clearing the gateway's registration ID
            // happen together. The empty string is stored as NULL, so the same ID is not taken
            // over twice.
            beginTransaction()

            messagingToken.save(false)
            app?.let {
                it.setMessagingToken(messagingToken)
            }
            app?.let {
                it.save(false)
            }
            pushGateway?.setRegistrationID("")
            pushGateway?.save()

            endTransaction()

            return messagingToken
        }

        fun getOrCreateMessagingToken(): MessagingToken? {
            Logger.internal().d(TAG, "getOrCreateMessagingToken")

            // The cache is never cleared here, so once it is set, later changes to the
            // application's linked token are not seen by this method.
            if(instance != null){
                Logger.internal().d(TAG, "returning cached instance")
                return instance
            }

            var messagingToken: MessagingToken? = null
            val app: Application? = Application.getCurrentApplication()
            if (app != null) {
                messagingToken = app.messagingToken
            }

            if (messagingToken != null) {
                Logger.internal().d(TAG, "MessagingToken found in DB")
            }else {
                messagingToken = createMessagingToken(app)
            }
            instance = messagingToken
            return messagingToken
        }


        fun getPending(): MessagingToken? {
            val messagingToken: MessagingToken? = TBOpalManager.getInstance().currentApplication.messagingToken
            val status = messagingToken?.serverStatus
            // Pending only when a status exists and is false. A null token or a null status gives
            // null.
            if(status != null && status.isFalse){
                return messagingToken
            }
            return null
        }

    }
}
