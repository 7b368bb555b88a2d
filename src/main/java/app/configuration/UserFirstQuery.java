package app.configuration;

import android.database.Cursor;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.room.RoomSQLiteQuery;

import gr.selmetix.common.model.User;

import java.util.concurrent.Callable;

/**
 * Reads only the first row of the bound statement and returns null when there is none. The
 * statement is released in finalize instead of after the call, so the same instance may be called
 * repeatedly with the same bound value.
 */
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
            final Cursor cursor = DBUtil.query(userDao.database, this.statement, false, null);
            try {
                int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "username");
                int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "msisdn");
                int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "encrypted_msisdn");
                int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursor, "password");
                int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursor, "email");
                int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursor, "image");
                int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(cursor, "last_login");
                int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(cursor, "login_type");
                int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(cursor, "token");
                if (cursor.moveToFirst()) {
                    user = new User();
                    {
                        user.setUserName(cursor.getString(columnIndexOrThrow));
                        user.setMsisdn(cursor.getString(columnIndexOrThrow2));
                        user.setEncryptedMSISDN(cursor.getString(columnIndexOrThrow3));
                        user.setEncryptedPassword(cursor.getString(columnIndexOrThrow4));
                        user.setEmail(cursor.getString(columnIndexOrThrow5));
                        user.setProfileImage(cursor.getString(columnIndexOrThrow6));
                        {
                            // The isNull check keeps a NULL value as null instead of 0.
                            user.setLastLogin(cursor.isNull(columnIndexOrThrow7) ? null : Long.valueOf(cursor.getLong(columnIndexOrThrow7)));
                        }
                        {
                            user.setLoginType(cursor.isNull(columnIndexOrThrow8) ? null : Integer.valueOf(cursor.getInt(columnIndexOrThrow8)));
                        }
                        user.setUserToken(cursor.getString(columnIndexOrThrow9));
                    }
                }
                return user;
            } finally {
                // Only the cursor is closed here. The statement must stay usable for later calls
                // on this instance.
                cursor.close();
            }
        }

        @Override
        public void finalize() {
            statement.release();
        }
    }
