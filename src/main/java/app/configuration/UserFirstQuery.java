/*
 * Turns the first row of a bound query into a User, or null when the query returns no rows. An
 * instance serves as the Callable behind getAccountHint's LiveData, so call may run again each
 * time the table changes. Only the cursor is closed on each call. The statement stays bound across
 * runs and is released in finalize.
 */
package app.configuration;

import android.database.Cursor;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.room.RoomSQLiteQuery;

import gr.selmetix.common.model.User;

import java.util.concurrent.Callable;

public class UserFirstQuery implements Callable {

        public final RoomSQLiteQuery statement;
        public final UserDaoImpl userDao;

        public UserFirstQuery(UserDaoImpl userDaoImpl, RoomSQLiteQuery statement) {
            this.userDao = userDaoImpl;
            this.statement = statement;
        }

        @Override
        public Object call() throws Exception {
            User user = null;
            // The cursor comes from the shared database of the DAO passed in and is closed in the
            // finally, even when a column lookup throws.
            final Cursor cursor = DBUtil.query(userDao.database, this.statement, false, null);
            try {
                int usernameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "username");
                int msisdnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "msisdn");
                int encryptedMsisdnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "encrypted_msisdn");
                int passwordIndex = CursorUtil.getColumnIndexOrThrow(cursor, "password");
                int emailIndex = CursorUtil.getColumnIndexOrThrow(cursor, "email");
                int imageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "image");
                int lastLoginIndex = CursorUtil.getColumnIndexOrThrow(cursor, "last_login");
                int loginTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "login_type");
                int tokenIndex = CursorUtil.getColumnIndexOrThrow(cursor, "token");
                // The caller's ORDER BY and LIMIT decide which row comes first, and any later rows
                // are ignored.
                if (cursor.moveToFirst()) {
                    user = new User();
                    {
                        user.setUserName(cursor.getString(usernameIndex));
                        user.setMsisdn(cursor.getString(msisdnIndex));
                        user.setEncryptedMSISDN(cursor.getString(encryptedMsisdnIndex));
                        user.setEncryptedPassword(cursor.getString(passwordIndex));
                        user.setEmail(cursor.getString(emailIndex));
                        user.setProfileImage(cursor.getString(imageIndex));
                        {
                            // isNull guards the nullable number fields, because getLong and getInt
                            // read NULL as 0.
                            user.setLastLogin(cursor.isNull(lastLoginIndex) ? null : Long.valueOf(cursor.getLong(lastLoginIndex)));
                        }
                        {
                            user.setLoginType(cursor.isNull(loginTypeIndex) ? null : Integer.valueOf(cursor.getInt(loginTypeIndex)));
                        }
                        user.setUserToken(cursor.getString(tokenIndex));
                    }
                }
                return user;
            } finally {
                cursor.close();
            }
        }

        /**
         * Releasing here rather than in call keeps the statement bound for later reruns. The
         * release happens only when the garbage collector finalizes the object.
         */
        @Override
        public void finalize() {
            statement.release();
        }
    }
