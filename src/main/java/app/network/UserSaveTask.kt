package app.network

import app.configuration.UserDaoImpl

public class UserSaveTask(private val encryptedMsisdn: String?, private val services: AppServices) : Runnable {

    override fun run() {
        // Null or blank values skip the lookup. The cast throws ClassCastException if userDao() is
        // not a UserDaoImpl.
        if (!encryptedMsisdn.isNullOrBlank()) {
            (services.database.userDao() as UserDaoImpl).findByEncryptedMsisdn(encryptedMsisdn)
        }
    }
}
