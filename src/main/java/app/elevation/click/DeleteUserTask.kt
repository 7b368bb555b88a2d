package app.elevation.click

import app.configuration.UserDaoImpl
import gr.selmetix.common.model.User

class DeleteUserTask (val userHelper:UserHelper ,val user: User) : Runnable{
    override fun run() {
        // Deletes the stored user row by its encrypted MSISDN inside a transaction
        val userDaoImpl = userHelper.database.userDao() as UserDaoImpl
        val encryptedMSISDN = user.encryptedMSISDN
        userDaoImpl.database.assertNotSuspendingTransaction()
        val statement = userDaoImpl.deleteStatement.acquire()
        // A null MSISDN binds SQL NULL rather than a string.
        if (encryptedMSISDN == null) {
            statement.bindNull(1)
        } else {
            statement.bindString(1, encryptedMSISDN)
        }
        userDaoImpl.database.beginTransaction()
        try {
            statement.executeUpdateDelete()
            userDaoImpl.database.setTransactionSuccessful()
        } catch (e: Throwable) {
            userDaoImpl.database.endTransaction()
            userDaoImpl.deleteStatement.release(statement)
            throw e
        }
        userDaoImpl.database.endTransaction()
        // The shared statement is handed back for the next delete.
        userDaoImpl.deleteStatement.release(statement)
    }
}
