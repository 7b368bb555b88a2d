package app.configuration;

import android.database.Cursor;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.room.RoomSQLiteQuery;

import gr.selmetix.common.model.User;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Reads every row of the bound statement into a list of User. The statement is released in
 * finalize, not after each call, so the same instance can be called repeatedly and re-read the
 * table with the same bound value.
 */
public class UserListCursorQuery implements Callable {

        public final RoomSQLiteQuery statement;
        public final UserDaoImpl userDao;

        public UserListCursorQuery(UserDaoImpl userDaoImpl, RoomSQLiteQuery statement) {
            this.userDao = userDaoImpl;
            this.statement = statement;
        }

        @Override
        public Object call() throws Exception {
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
                // Capacity is the row count, so an empty result gives an empty list, never null.
                final ArrayList arrayList = new ArrayList<User>(cursor.getCount());
                while (cursor.moveToNext()) {
                    User user = new User();
                    {
                        user.setUserName(cursor.getString(columnIndexOrThrow));
                        user.setMsisdn(cursor.getString(columnIndexOrThrow2));
                        user.setEncryptedMSISDN(cursor.getString(columnIndexOrThrow3));
                        user.setEncryptedPassword(cursor.getString(columnIndexOrThrow4));
                        user.setEmail(cursor.getString(columnIndexOrThrow5));
                        user.setProfileImage(cursor.getString(columnIndexOrThrow6));
                        {
                            // The isNull checks keep NULL last_login and login_type values as null
                            // instead of 0.
                            user.setLastLogin(cursor.isNull(columnIndexOrThrow7) ? null : Long.valueOf(cursor.getLong(columnIndexOrThrow7)));
                        }
                        {
                            user.setLoginType(cursor.isNull(columnIndexOrThrow8) ? null : Integer.valueOf(cursor.getInt(columnIndexOrThrow8)));
                        }
                        user.setUserToken(cursor.getString(columnIndexOrThrow9));
                    }
                    {
                        arrayList.add(user);
                    }
                }
                return arrayList;
            } finally {
                // Only the cursor is closed here. The statement must stay usable for the next
                // call.
                cursor.close();
            }
        }

        @Override
        public void finalize() {
            statement.release();
        }
    }
