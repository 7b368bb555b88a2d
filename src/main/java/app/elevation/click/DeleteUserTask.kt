package app.elevation.click

import app.configuration.UserDaoImpl
import f.w.u_2
import gr.selmetix.common.model.User

class DeleteUserTask (val userHelper:UserHelper ,val user: User) : Runnable{
    override fun run() {
        // Deletes the stored user row by its encrypted MSISDN inside a transaction
        val userDaoImpl = userHelper.database.userDao() as UserDaoImpl
        val encryptedMSISDN = user.encryptedMSISDN
        userDaoImpl.roomDatabase.b()
        val statement = userDaoImpl.deleteUserStatement.a()
        // A null MSISDN binds SQL NULL rather than a string.
        if (encryptedMSISDN == null) {
            statement.a.bindNull(1)
        } else {
            statement.a.bindString(1, encryptedMSISDN)
        }
        userDaoImpl.roomDatabase.c()
        try {
            statement.a()
            userDaoImpl.roomDatabase.l()
        } catch (e: Throwable) {
            userDaoImpl.roomDatabase.g()
            userDaoImpl.deleteUserStatement.c(statement)
            throw e
        }
        userDaoImpl.roomDatabase.g()
        val deleteStatement: u_2 = userDaoImpl.deleteUserStatement
        // The flag is reset only when statement is the same instance as deleteStatement.c.
        if (statement === deleteStatement.c) {
            deleteStatement.a.set(false)
        }
    }
}
