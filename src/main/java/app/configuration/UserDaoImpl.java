package app.configuration;

import android.database.Cursor;

import f.w.r_2;
import f.w.u_2;

import app.util.AppUtils;

import gr.selmetix.common.model.User;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.coroutines.Continuation;

/**
 * Maps User to the `user` table. Every read maps the same nine columns by name. last_login and
 * login_type stay null when their column is NULL, and the other fields are read as strings.
 */
public final class UserDaoImpl implements UserDao {

    public final f.w.j_2 database;
    public final f.w.e_2<User> insertionAdapter;
    public final f.w.d_2<User> updateAdapter;
    public final u_2 deleteStatement;

    public UserDaoImpl(final f.w.j_2 database) {
        this.database = database;
        // flag instance that is never stored
        new AtomicBoolean(false);
        // INSERT OR IGNORE makes SQLite skip a row that would break a unique or primary-key
        // constraint. The existing row is kept and no exception is raised.
        this.insertionAdapter = new f.w.e_2<User>(database) {
            @Override
            public String b() {
                return "INSERT OR IGNORE INTO `user` (`username`,`msisdn`,`encrypted_msisdn`,`password`,`email`,`image`,`last_login`,`login_type`,`token`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void d(f.y.a.f.f_2 statement, User user) {
                if (user.getUserName() == null) {
                    statement.a.bindNull(1);
                } else {
                    String userName = user.getUserName();
                    statement.a.bindString(1, userName);
                }
                if (user.getMsisdn() == null) {
                    statement.a.bindNull(2);
                } else {
                    String msisdn = user.getMsisdn();
                    statement.a.bindString(2, msisdn);
                }
                if (user.getEncryptedMSISDN() == null) {
                    statement.a.bindNull(3);
                } else {
                    String encryptedMSISDN = user.getEncryptedMSISDN();
                    statement.a.bindString(3, encryptedMSISDN);
                }
                if (user.getEncryptedPassword() == null) {
                    statement.a.bindNull(4);
                } else {
                    String encryptedPassword = user.getEncryptedPassword();
                    statement.a.bindString(4, encryptedPassword);
                }
                if (user.getEmail() == null) {
                    statement.a.bindNull(5);
                } else {
                    String email = user.getEmail();
                    statement.a.bindString(5, email);
                }
                if (user.getProfileImage() == null) {
                    statement.a.bindNull(6);
                } else {
                    String profileImage = user.getProfileImage();
                    statement.a.bindString(6, profileImage);
                }
                if (user.getLastLogin() == null) {
                    statement.a.bindNull(7);
                } else {
                    long longValue = user.getLastLogin();
                    statement.a.bindLong(7, longValue);
                }
                if (user.getLoginType() == null) {
                    statement.a.bindNull(8);
                } else {
                    // The Integer is widened to long for bindLong without loss, so a login type of
                    // 3 is stored as 3.
                    long intValue = user.getLoginType().intValue();
                    statement.a.bindLong(8, intValue);
                }
                if (user.getUserToken() == null) {
                    statement.a.bindNull(9);
                } else {
                    String userToken = user.getUserToken();
                    statement.a.bindString(9, userToken);
                }
            }
        };
        // UPDATE OR IGNORE leaves a row unchanged, without an error, when the new values would
        // break a constraint.
        this.updateAdapter = new f.w.d_2<User>(database) {
            @Override
            public String b() {
                return "UPDATE OR IGNORE `user` SET `username` = ?,`msisdn` = ?,`encrypted_msisdn` = ?,`password` = ?,`email` = ?,`image` = ?,`last_login` = ?,`login_type` = ?,`token` = ? WHERE `msisdn` = ?";
            }

            @Override
            public void d(f.y.a.f.f_2 statement, User user) {
                if (user.getUserName() == null) {
                    statement.a.bindNull(1);
                } else {
                    String userName = user.getUserName();
                    statement.a.bindString(1, userName);
                }
                if (user.getMsisdn() == null) {
                    statement.a.bindNull(2);
                } else {
                    String msisdn = user.getMsisdn();
                    statement.a.bindString(2, msisdn);
                }
                if (user.getEncryptedMSISDN() == null) {
                    statement.a.bindNull(3);
                } else {
                    String encryptedMSISDN = user.getEncryptedMSISDN();
                    statement.a.bindString(3, encryptedMSISDN);
                }
                if (user.getEncryptedPassword() == null) {
                    statement.a.bindNull(4);
                } else {
                    String encryptedPassword = user.getEncryptedPassword();
                    statement.a.bindString(4, encryptedPassword);
                }
                if (user.getEmail() == null) {
                    statement.a.bindNull(5);
                } else {
                    String email = user.getEmail();
                    statement.a.bindString(5, email);
                }
                if (user.getProfileImage() == null) {
                    statement.a.bindNull(6);
                } else {
                    String profileImage = user.getProfileImage();
                    statement.a.bindString(6, profileImage);
                }
                if (user.getLastLogin() == null) {
                    statement.a.bindNull(7);
                } else {
                    long longValue = user.getLastLogin();
                    statement.a.bindLong(7, longValue);
                }
                if (user.getLoginType() == null) {
                    statement.a.bindNull(8);
                } else {
                    long intValue = user.getLoginType().intValue();
                    statement.a.bindLong(8, intValue);
                }
                if (user.getUserToken() == null) {
                    statement.a.bindNull(9);
                } else {
                    String userToken = user.getUserToken();
                    statement.a.bindString(9, userToken);
                }
                // Position 10 feeds the WHERE clause with the same msisdn bound at position 2.
                // Rows are therefore matched by the user's current msisdn, and this update never
                // changes that value. A null msisdn matches no row, since NULL = NULL is not true
                // in SQL.
                if (user.getMsisdn() == null) {
                    statement.a.bindNull(10);
                } else {
                    String msisdn2 = user.getMsisdn();
                    statement.a.bindString(10, msisdn2);
                }
            }
        };
        // flag instance that is never stored
        new AtomicBoolean(false);
        this.deleteStatement = new u_2(database) {
            @Override
            public String b() {
                return "DELETE FROM user WHERE encrypted_msisdn = ?";
            }
        };
    }

    @Override
    public void insertUser(final User user) {
        // l() is reached only when upsertUser returns normally, and g() runs on every exit,
        // including when upsertUser throws.
        this.database.c();
        try {
            AppUtils.upsertUser(UserDaoImpl.this, user);
            this.database.l();
        } finally {
            this.database.g();
        }
    }

    @Override
    public User findByEncryptedMsisdn(final String encryptedMsisdn) {
        final r_2 statement = r_2.l("SELECT * FROM user WHERE encrypted_msisdn = ?", 1);
        if (encryptedMsisdn == null) {
            statement.q(1);
        } else {
            statement.t(1, encryptedMsisdn);
        }
        // b() runs before the cursor is opened.
        this.database.b();
        User user = null;
        final Cursor cursor = f.w.y.b.b(this.database, statement, false, null);
        try {
            int column_id_index = f.v.a_2.T(cursor, "username");
            int column_msisdn = f.v.a_2.T(cursor, "msisdn");
            int column_id_encrypted_msisdn_index = f.v.a_2.T(cursor, "encrypted_msisdn");
            int column_password = f.v.a_2.T(cursor, "password");
            int column_id_email_index = f.v.a_2.T(cursor, "email");
            int column_image = f.v.a_2.T(cursor, "image");
            int column_last_login_index = f.v.a_2.T(cursor, "last_login");
            int column_id_login_type_index = f.v.a_2.T(cursor, "login_type");
            int column_token = f.v.a_2.T(cursor, "token");
            if (cursor.moveToFirst()) {
                user = new User();
                user.setUserName(cursor.getString(column_id_index));
                user.setMsisdn(cursor.getString(column_msisdn));
                user.setEncryptedMSISDN(cursor.getString(column_id_encrypted_msisdn_index));
                user.setEncryptedPassword(cursor.getString(column_password));
                user.setEmail(cursor.getString(column_id_email_index));
                user.setProfileImage(cursor.getString(column_image));
                {
                    // The isNull check keeps a NULL last_login as null, since getLong alone would
                    // give 0.
                    user.setLastLogin(cursor.isNull(column_last_login_index) ? null : Long.valueOf(cursor.getLong(column_last_login_index)));
                }
                {
                    user.setLoginType(cursor.isNull(column_id_login_type_index) ? null : Integer.valueOf(cursor.getInt(column_id_login_type_index)));
                }
                user.setUserToken(cursor.getString(column_token));
            }
        } finally {
            cursor.close();
            // The statement is released right after the cursor closes, so each call builds and
            // uses its own statement once.
            statement.release();
        }
        return user;
    }

    @Override
    public Object findByEncryptedMsisdnSuspend(final String encryptedMsisdn, Continuation<? super User> continuation) {
        final r_2 statement = r_2.l("SELECT * FROM user WHERE encrypted_msisdn = ?", 1);
        if (encryptedMsisdn == null) {
            statement.q(1);
        } else {
            statement.t(1, encryptedMsisdn);
        }
        return f.w.b.a(this.database, false, new Callable<User>() {
            @Override
            public User call() throws Exception {
                User user = null;
                final Cursor cursor = f.w.y.b.b(UserDaoImpl.this.database, statement, false, null);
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
                                // The isNull checks keep NULL columns as null instead of 0.
                                user.setLastLogin(cursor.isNull(columnIndexOrThrow7) ? null : Long.valueOf(cursor.getLong(columnIndexOrThrow7)));
                            }
                            {
                                user.setLoginType(cursor.isNull(columnIndexOrThrow8) ? null : Integer.valueOf(cursor.getInt(columnIndexOrThrow8)));
                            }
                            user.setUserToken(cursor.getString(columnIndexOrThrow9));
                        }
                    }
                } finally {
                    cursor.close();
                    statement.release();
                }
                return user;
            }
        }, continuation);
    }

    @Override
    public Object findByUsername(final String inUserName, Continuation<? super User> continuation) {
        final r_2 statement = r_2.l("SELECT * FROM user WHERE username = ?", 1);
        if (inUserName == null) {
            statement.q(1);
        } else {
            statement.t(1, inUserName);
        }
        return f.w.b.a(this.database, false, new Callable<User>() {
            @Override
            public User call() throws Exception {
                User user = null;
                final Cursor cursor = f.w.y.b.b(UserDaoImpl.this.database, statement, false, null);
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
                                user.setLastLogin(cursor.isNull(columnIndexOrThrow7) ? null : Long.valueOf(cursor.getLong(columnIndexOrThrow7)));
                            }
                            {
                                user.setLoginType(cursor.isNull(columnIndexOrThrow8) ? null : Integer.valueOf(cursor.getInt(columnIndexOrThrow8)));
                            }
                            user.setUserToken(cursor.getString(columnIndexOrThrow9));
                        }
                    }
                } finally {
                    cursor.close();
                    // Released after the cursor closes, so a new statement is built on each call.
                    statement.release();
                }
                return user;
            }
        }, continuation);
    }
}
