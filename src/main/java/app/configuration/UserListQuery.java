/*
 * Reads every row of a bound query into a list of Users in query order, as the one-shot Callable
 * passed to CoroutinesRoom.execute by getAllSuspend. Unlike UserListCursorQuery, it closes the
 * cursor and releases the statement in the finally of call. An instance can therefore run only
 * once, so getAllSuspend builds a new one on every call.
 */
package app.configuration;

import android.database.Cursor;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.room.RoomSQLiteQuery;

import gr.selmetix.common.model.User;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class UserListQuery implements Callable {

        public final RoomSQLiteQuery statement;
        public final UserDaoImpl userDao;

        public UserListQuery(UserDaoImpl userDaoImpl, RoomSQLiteQuery statement) {
            this.userDao = userDaoImpl;
            this.statement = statement;
        }

        @Override
        public Object call() throws Exception {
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
                // The list is sized from getCount. moveToNext begins before the first row, and a
                // query with no rows returns an empty list.
                final ArrayList arrayList = new ArrayList<User>(cursor.getCount());
                while (cursor.moveToNext()) {
                    User user = new User();
                    {
                        user.setUserName(cursor.getString(usernameIndex));
                        user.setMsisdn(cursor.getString(msisdnIndex));
                        user.setEncryptedMSISDN(cursor.getString(encryptedMsisdnIndex));
                        user.setEncryptedPassword(cursor.getString(passwordIndex));
                        user.setEmail(cursor.getString(emailIndex));
                        user.setProfileImage(cursor.getString(imageIndex));
                        {
                            // isNull is checked first because getLong would read a NULL last login
                            // as 0.
                            user.setLastLogin(cursor.isNull(lastLoginIndex) ? null : Long.valueOf(cursor.getLong(lastLoginIndex)));
                        }
                        {
                            // The same guard applies to login type, which getInt would otherwise
                            // read as 0.
                            user.setLoginType(cursor.isNull(loginTypeIndex) ? null : Integer.valueOf(cursor.getInt(loginTypeIndex)));
                        }
                        user.setUserToken(cursor.getString(tokenIndex));
                    }
                    {
                        arrayList.add(user);
                    }
                }
                return arrayList;
            } finally {
                cursor.close();
                // After this release the statement goes back to Room's pool, so this object must
                // not be called again.
                statement.release();
            }
        }
    }
