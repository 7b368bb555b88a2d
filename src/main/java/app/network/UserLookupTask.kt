/*
 * When run, queries the user table by encrypted MSISDN on the calling thread, doing nothing for a
 * null or blank value.
 */
package app.network

public class UserLookupTask(private val encryptedMsisdn: String?, private val services: AppServices) : Runnable {

    override fun run() {
        // Null or blank values skip the lookup.
        if (!encryptedMsisdn.isNullOrBlank()) {
            services.database.userDao().findByEncryptedMsisdn(encryptedMsisdn)
        }
    }
}
