/*
 * Stores per-application push settings in a PushGateway row: sender ID, app build, OS version,
 * registration ID and a receive-push flag. The private constructor fills these from the device and
 * the initialization mode and saves at once. getOrCreatePushGateway finds or creates the row and
 * makes sure the application links to it. getPending returns the current application's gateway
 * only while its server status is false or missing. The two should...InOpal checks combine the
 * receive flag with the server status.
 */
package co.syvitro.opal.sdk.database

import androidx.annotation.Keep
import co.syvitro.opal.sdk.InitializationMode
import co.syvitro.opal.sdk.util.helper.DeviceHelper
import co.syvitro.opal.sdk.util.helper.Logger

class PushGateway : TBOpalDatabaseObject {

    constructor() : super("PushGateway") {}

    /**
     * Modes other than the three named ones leave shouldReceivePushMessages unset, which reads as
     * false.
     */
    private constructor(senderID: String?, applicationID: Long, initializationMode: InitializationMode) : this() {
        setSenderID(senderID)
        setAppBuild(DeviceHelper.getApplicationBuild())
        setOsVersion(DeviceHelper.getOperatingSystemVersion())

        // MANUAL_AMAZON_ADM leaves push off until the app enables it.
        if (initializationMode === InitializationMode.OPAL_DEFAULT || initializationMode === InitializationMode.ON) {
            setShouldReceivePushMessages(true)
        } else if (initializationMode === InitializationMode.MANUAL_AMAZON_ADM) {
            setShouldReceivePushMessages(false)
        }

        setApplicationID(applicationID)
        setServerStatus()
        this.save()
    }

    override val type: Int get() {
        return MODEL_TYPE_PUSH_GATEWAY
    }

    fun setAppBuild(build: Long) {
        contentValues.put("appBuild", build)
    }

    /**
     * ContentValues.getAsLong gives null for a missing key, so reading this into a non-null Long
     * throws when appBuild was never set.
     */
    fun getAppBuild(): Long {
        return contentValues.getAsLong("appBuild")
    }

    fun getApplicationID(): Long {
        return contentValues.getAsLong("applicationID")
    }

    fun setApplicationID(applicationID: Long) {
        this.contentValues.put("applicationID", applicationID)
    }

    fun getOsVersion(): String? {
        return contentValues.getAsString("osVersion")
    }

    fun setOsVersion(osVersion: String?) {
        contentValues.put("osVersion", osVersion)
    }

    /**
     * Gives null when the column is absent as well as when it holds NULL.
     */
    fun getRegistrationID(): String? {
        return if (contains("registrationID")) contentValues.getAsString("registrationID") else null
    }

    /**
     * A null or blank registration ID is stored as NULL.
     */
    fun setRegistrationID(registrationID: String?) {
        if (registrationID == null || registrationID.isBlank()) {
            contentValues.putNull("registrationID")
        } else {
            contentValues.put("registrationID", registrationID)
        }
    }

    fun getSenderID(): String? {
        return contentValues.getAsString("gcmSenderID")
    }

    fun setSenderID(senderID: String?) {
        contentValues.put("gcmSenderID", senderID)
    }

    fun setShouldReceivePushMessages(shouldReceivePushMessages: Boolean) {
        contentValues.put("shouldReceivePushMessages", if (shouldReceivePushMessages) 1 else 0)
    }

    /**
     * Only a stored 1 counts as true. A missing value or 0 gives false.
     */
    fun shouldReceivePushMessages(): Boolean {
        val shouldReceivePushMessages = contentValues.getAsInteger("shouldReceivePushMessages")
        return shouldReceivePushMessages != null && shouldReceivePushMessages == 1
    }

    /**
     * Gives true when push is switched off or the status is missing or false. It gives false only
     * when push is on and the status is present and not false.
     */
    fun shouldRegisterForPushMessagingInOpal(): Boolean {
        val serverStatus = serverStatus

        if (!shouldReceivePushMessages()) {
            Logger.internal().e(TAG, "shouldReceivePushMessages == false")
            return true
        }

        if (!(serverStatus != null && !serverStatus.isFalse)) {
            Logger.internal().e(TAG, "${serverStatus?.status}")
            return true
        }

        return false
    }

    /**
     * Gives true whenever push is on. With push off, it gives true only when a status exists and
     * is not OK.
     */
    fun shouldUnregisterFromPushMessagingInOpal(): Boolean {
        val serverStatus = serverStatus
        return if (shouldReceivePushMessages()) {
            true
        } else serverStatus != null && (serverStatus == null || !serverStatus.isOK)
    }

    @Keep
    companion object {

        private val TAG = PushGateway::class.java.simpleName

        /**
         * application.id must be non-null, or the !! throws. The gateway is matched by
         * applicationID, and the second check relinks an existing gateway when the application has
         * no pushGatewayId stored.
         */
        fun getOrCreatePushGateway(application: Application, senderId: String?, initializationMode: InitializationMode): PushGateway {
            Logger.internal().d(TAG, "getOrCreatePushGateway")
            var pushGateway: PushGateway? = getPushGateway(application)
            if (pushGateway == null) {
                pushGateway = PushGateway(senderId, application.id!!, initializationMode)
                application.pushGateway = pushGateway
                application.save()
            }

            if (application.pushGatewayId == null) {
                application.pushGateway = pushGateway
                application.save()
            }

            return pushGateway
        }

        fun getPending(): PushGateway ? {
            var pushGateway: PushGateway ? = null
            try {
                // Looked up by the current application's id, which must be non-null.
                pushGateway = selectSingle(PushGateway::class.java, "PushGateway", "applicationID = ?", arrayOf(java.lang.Long.toString(TBOpalManager.getInstance().currentApplication.id!!)), null) as PushGateway?

                if (pushGateway == null) {
                    Logger.internal().e(TAG, "PushGateway is null.")
                    return null
                }

                val serverStatus = pushGateway.serverStatus
                // A missing status is only logged, and the gateway is still returned as pending.
                if (serverStatus == null) {
                    Logger.internal().e(TAG, "PushGateway ServerStatus is null.")
                } else if (!serverStatus.isFalse) {
                    // A status that exists and is not false means nothing is pending.
                    pushGateway = null
                }
            } catch (e: Exception) {
                // The gateway read before the failure, if any, is returned
            }

            return pushGateway
        }


        fun getPushGateway(application: Application): PushGateway? {
            Logger.internal().d(TAG, "getOrCreatePushGateway")
            return selectSingle(PushGateway::class.java, "PushGateway", "applicationID = ?", arrayOf<String>(java.lang.Long.toString(application.id!!)), null) as PushGateway?
        }

        fun getPushGatewayWithId(id: Long): PushGateway? {
            return selectSingle(PushGateway::class.java, "PushGateway", "Id = ?", arrayOf<String>(java.lang.Long.toString(id)), null) as PushGateway?
        }

    }

}
