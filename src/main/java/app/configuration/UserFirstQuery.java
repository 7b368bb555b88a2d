package app.configuration;

import android.database.Cursor;

import f.w.r_2;

import gr.selmetix.common.model.User;

import java.util.concurrent.Callable;

/**
 * Reads only the first row of the bound statement and returns null when there is none. The
 * statement is released in finalize instead of after the call, so the same instance may be called
 * repeatedly with the same bound value.
 */
public class UserFirstQuery implements Callable {

        public final r_2 statement;
        public final UserDaoImpl userDao;

        public UserFirstQuery(UserDaoImpl userDaoImpl, r_2 statement) {
            this.userDao = userDaoImpl;
            this.statement = statement;
        }

        @Override
        public Object call() throws Exception {
            User user = null;
            final Cursor cursor = f.w.y.b.b(userDao.database, this.statement, false, null);
            try {
                int columnIndexOrThrow = f.v.a_2.T(cursor, "username");
                int columnIndexOrThrow2 = f.v.a_2.T(cursor, "msisdn");
                int columnIndexOrThrow3 = f.v.a_2.T(cursor, "encrypted_msisdn");
                int columnIndexOrThrow4 = f.v.a_2.T(cursor, "password");
                int columnIndexOrThrow5 = f.v.a_2.T(cursor, "email");
                int columnIndexOrThrow6 = f.v.a_2.T(cursor, "image");
                int columnIndexOrThrow7 = f.v.a_2.T(cursor, "last_login");
                int columnIndexOrThrow8 = f.v.a_2.T(cursor, "login_type");
                int columnIndexOrThrow9 = f.v.a_2.T(cursor, "token");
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
