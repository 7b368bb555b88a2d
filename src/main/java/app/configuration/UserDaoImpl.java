/*
 * Reads and writes rows of the `user` table for User objects in the style of Room generated code.
 * An insert adapter and an update adapter bind a User's fields to numbered SQL parameters, and the
 * query methods read rows back by column name into new User objects. Blocking methods run on the
 * caller's thread and wrap writes in a transaction, while methods taking a Continuation hand a
 * Callable to CoroutinesRoom.execute. getAll, getAllSuspend and getAccountHint build their
 * statement through storedAccounts and pass it to UserListCursorQuery, UserListQuery or
 * UserFirstQuery, which open cursors on this DAO's public database field.
 */
package app.configuration;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import app.util.AppUtils;

import gr.selmetix.common.model.User;

import androidx.lifecycle.LiveData;

import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class UserDaoImpl implements UserDao {

    /**
     * Public so that UserFirstQuery, UserListCursorQuery and UserListQuery can open their cursors
     * on the same database through this DAO.
     */
    public final RoomDatabase database;
    public final EntityInsertionAdapter<User> insertionAdapter;
    public final EntityDeletionOrUpdateAdapter<User> updateAdapter;
    public final SharedSQLiteStatement deleteStatement;

    public UserDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<User>(database) {
            @Override
            public String createQuery() {
                // OR IGNORE makes SQLite skip a row that breaks a UNIQUE, PRIMARY KEY or NOT NULL
                // constraint instead of failing, so an existing conflicting user is left unchanged
                // rather than replaced.
                return "INSERT OR IGNORE INTO `user` (`username`,`msisdn`,`encrypted_msisdn`,`password`,`email`,`image`,`last_login`,`login_type`,`token`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            // Parameters are 1-based and follow the column order in createQuery, so a new column
            // must be added in both places at the same position. Each field is checked for null
            // first so that an absent value is bound as SQL NULL.
            @Override
            public void bind(SupportSQLiteStatement statement, User user) {
                if (user.getUserName() == null) {
                    statement.bindNull(1);
                } else {
                    String userName = user.getUserName();
                    statement.bindString(1, userName);
                }
                if (user.getMsisdn() == null) {
                    statement.bindNull(2);
                } else {
                    String msisdn = user.getMsisdn();
                    statement.bindString(2, msisdn);
                }
                if (user.getEncryptedMSISDN() == null) {
                    statement.bindNull(3);
                } else {
                    String encryptedMSISDN = user.getEncryptedMSISDN();
                    statement.bindString(3, encryptedMSISDN);
                }
                if (user.getEncryptedPassword() == null) {
                    statement.bindNull(4);
                } else {
                    String encryptedPassword = user.getEncryptedPassword();
                    statement.bindString(4, encryptedPassword);
                }
                if (user.getEmail() == null) {
                    statement.bindNull(5);
                } else {
                    String email = user.getEmail();
                    statement.bindString(5, email);
                }
                if (user.getProfileImage() == null) {
                    statement.bindNull(6);
                } else {
                    String profileImage = user.getProfileImage();
                    statement.bindString(6, profileImage);
                }
                if (user.getLastLogin() == null) {
                    statement.bindNull(7);
                } else {
                    // The Long is unboxed only after the null check, so an absent last login never
                    // reaches the primitive local.
                    long lastLogin = user.getLastLogin();
                    statement.bindLong(7, lastLogin);
                }
                if (user.getLoginType() == null) {
                    statement.bindNull(8);
                } else {
                    // The Integer login type is widened to long for bindLong; a value of 2 is
                    // stored as 2 and read back with getInt in the query methods.
                    long loginType = user.getLoginType().intValue();
                    statement.bindLong(8, loginType);
                }
                if (user.getUserToken() == null) {
                    statement.bindNull(9);
                } else {
                    String userToken = user.getUserToken();
                    statement.bindString(9, userToken);
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<User>(database) {
            @Override
            public String createQuery() {
                // The WHERE clause matches on msisdn, and parameter 10 binds the same value as
                // parameter 2, so this update never changes a row's msisdn. A user whose msisdn is
                // null matches no row, because `msisdn = NULL` is never true in SQL.
                return "UPDATE OR IGNORE `user` SET `username` = ?,`msisdn` = ?,`encrypted_msisdn` = ?,`password` = ?,`email` = ?,`image` = ?,`last_login` = ?,`login_type` = ?,`token` = ? WHERE `msisdn` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, User user) {
                if (user.getUserName() == null) {
                    statement.bindNull(1);
                } else {
                    String userName = user.getUserName();
                    statement.bindString(1, userName);
                }
                if (user.getMsisdn() == null) {
                    statement.bindNull(2);
                } else {
                    String msisdn = user.getMsisdn();
                    statement.bindString(2, msisdn);
                }
                if (user.getEncryptedMSISDN() == null) {
                    statement.bindNull(3);
                } else {
                    String encryptedMSISDN = user.getEncryptedMSISDN();
                    statement.bindString(3, encryptedMSISDN);
                }
                if (user.getEncryptedPassword() == null) {
                    statement.bindNull(4);
                } else {
                    String encryptedPassword = user.getEncryptedPassword();
                    statement.bindString(4, encryptedPassword);
                }
                if (user.getEmail() == null) {
                    statement.bindNull(5);
                } else {
                    String email = user.getEmail();
                    statement.bindString(5, email);
                }
                if (user.getProfileImage() == null) {
                    statement.bindNull(6);
                } else {
                    String profileImage = user.getProfileImage();
                    statement.bindString(6, profileImage);
                }
                if (user.getLastLogin() == null) {
                    statement.bindNull(7);
                } else {
                    long lastLogin = user.getLastLogin();
                    statement.bindLong(7, lastLogin);
                }
                if (user.getLoginType() == null) {
                    statement.bindNull(8);
                } else {
                    long loginType = user.getLoginType().intValue();
                    statement.bindLong(8, loginType);
                }
                if (user.getUserToken() == null) {
                    statement.bindNull(9);
                } else {
                    String userToken = user.getUserToken();
                    statement.bindString(9, userToken);
                }
                // Binds the WHERE key, which is the same msisdn already bound to parameter 2.
                if (user.getMsisdn() == null) {
                    statement.bindNull(10);
                } else {
                    String msisdn = user.getMsisdn();
                    statement.bindString(10, msisdn);
                }
            }
        };
        // A compiled delete keyed on encrypted_msisdn with one parameter. Callers acquire it, bind
        // parameter 1, execute it and release it, so the compiled statement can be reused.
        this.deleteStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM user WHERE encrypted_msisdn = ?";
            }
        };
    }

    @Override
    public void insertUser(final User user) {
        // setTransactionSuccessful is reached only when upsertUser returns normally, and
        // endTransaction runs on every exit, including when upsertUser throws.
        this.database.beginTransaction();
        try {
            // The DAO itself is passed in, so any write made through this DAO's blocking methods
            // while the transaction is open joins it and commits or rolls back with it.
            AppUtils.upsertUser(UserDaoImpl.this, user);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public User findByEncryptedMsisdn(final String encryptedMsisdn) {
        // Room pools query objects by argument count. The release in the finally block returns
        // this one to the pool after the read.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM user WHERE encrypted_msisdn = ?", 1);
        // A null argument is bound as NULL, and because `encrypted_msisdn = NULL` matches nothing,
        // the method then returns null.
        if (encryptedMsisdn == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, encryptedMsisdn);
        }
        // Room's check that no suspending transaction is open on this thread runs before the cursor is opened.
        this.database.assertNotSuspendingTransaction();
        User user = null;
        // The cursor is closed and the statement released on every exit, including when a column
        // lookup throws.
        final Cursor cursor = DBUtil.query(this.database, statement, false, null);
        try {
            // Columns are found by name, so their order in the table does not matter. A missing
            // column throws before any row is read.
            int usernameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "username");
            int msisdnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "msisdn");
            int encryptedMsisdnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "encrypted_msisdn");
            int passwordIndex = CursorUtil.getColumnIndexOrThrow(cursor, "password");
            int emailIndex = CursorUtil.getColumnIndexOrThrow(cursor, "email");
            int imageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "image");
            int lastLoginIndex = CursorUtil.getColumnIndexOrThrow(cursor, "last_login");
            int loginTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "login_type");
            int tokenIndex = CursorUtil.getColumnIndexOrThrow(cursor, "token");
            // Only the first matching row is read. When there is no match, user stays null and
            // null is returned.
            if (cursor.moveToFirst()) {
                user = new User();
                user.setUserName(cursor.getString(usernameIndex));
                user.setMsisdn(cursor.getString(msisdnIndex));
                user.setEncryptedMSISDN(cursor.getString(encryptedMsisdnIndex));
                user.setEncryptedPassword(cursor.getString(passwordIndex));
                user.setEmail(cursor.getString(emailIndex));
                user.setProfileImage(cursor.getString(imageIndex));
                {
                    // isNull is checked first because getLong returns 0 for a NULL column, which
                    // would turn an unknown last login into 0 instead of null.
                    user.setLastLogin(cursor.isNull(lastLoginIndex) ? null : Long.valueOf(cursor.getLong(lastLoginIndex)));
                }
                {
                    // The same null guard applies to login type, which getInt would otherwise read
                    // as 0.
                    user.setLoginType(cursor.isNull(loginTypeIndex) ? null : Integer.valueOf(cursor.getInt(loginTypeIndex)));
                }
                user.setUserToken(cursor.getString(tokenIndex));
            }
        } finally {
            cursor.close();
            statement.release();
        }
        return user;
    }

    @Override
    public Object findByEncryptedMsisdnSuspend(final String encryptedMsisdn, Continuation<? super User> continuation) {
        // The statement is acquired and bound on the calling thread. The Callable reads it on the
        // executor that CoroutinesRoom picks and releases it in its finally, so that Callable can
        // run only once.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM user WHERE encrypted_msisdn = ?", 1);
        if (encryptedMsisdn == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, encryptedMsisdn);
        }
        // With inTransaction false the read runs without a transaction. The returned Object is
        // either the User or Kotlin's suspension marker.
        return CoroutinesRoom.execute(this.database, false, new Callable<User>() {
            @Override
            public User call() throws Exception {
                User user = null;
                final Cursor cursor = DBUtil.query(UserDaoImpl.this.database, statement, false, null);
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
                                user.setLastLogin(cursor.isNull(lastLoginIndex) ? null : Long.valueOf(cursor.getLong(lastLoginIndex)));
                            }
                            {
                                user.setLoginType(cursor.isNull(loginTypeIndex) ? null : Integer.valueOf(cursor.getInt(loginTypeIndex)));
                            }
                            user.setUserToken(cursor.getString(tokenIndex));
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
        // The row mapping is the same as in findByEncryptedMsisdnSuspend but keyed on username. If
        // several rows share a name, only the first row the query yields is returned.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM user WHERE username = ?", 1);
        if (inUserName == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, inUserName);
        }
        return CoroutinesRoom.execute(this.database, false, new Callable<User>() {
            @Override
            public User call() throws Exception {
                User user = null;
                final Cursor cursor = DBUtil.query(UserDaoImpl.this.database, statement, false, null);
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
                                user.setLastLogin(cursor.isNull(lastLoginIndex) ? null : Long.valueOf(cursor.getLong(lastLoginIndex)));
                            }
                            {
                                user.setLoginType(cursor.isNull(loginTypeIndex) ? null : Integer.valueOf(cursor.getInt(loginTypeIndex)));
                            }
                            user.setUserToken(cursor.getString(tokenIndex));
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
    public Object insert(final User user, Continuation<? super Unit> continuation) {
        // Passing true makes CoroutinesRoom run the block as a write on Room's transaction
        // executor. The explicit begin and end inside still decide whether it commits or rolls
        // back.
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                database.beginTransaction();
                try {
                    insertionAdapter.insert(user);
                    database.setTransactionSuccessful();
                    // Unit.INSTANCE is the Kotlin void result that the suspend caller receives.
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public long upsert(final User user) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // This goes through the INSERT OR IGNORE adapter, so a conflicting existing user is
            // kept as it is, not overwritten. The id comes from insertAndReturnId.
            long id = this.insertionAdapter.insertAndReturnId(user);
            this.database.setTransactionSuccessful();
            return id;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void update(final User user) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // handle binds the user and runs the UPDATE. The count of changed rows it returns is
            // dropped, so updating a user whose msisdn is not stored changes nothing and raises no
            // error.
            this.updateAdapter.handle(user);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Acquires a query with one argument and binds the placeholder user name to it. The sql must
     * therefore contain exactly one `?`, as ALL_ACCOUNTS does.
     */
    private RoomSQLiteQuery storedAccounts(String sql) {
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);
        statement.bindString(1, PLACEHOLDER_USERNAME);
        return statement;
    }

    @Override
    @SuppressWarnings("unchecked")
    public LiveData<List<User>> getAll() {
        // The LiveData reruns its Callable each time the `user` table is invalidated, so every run
        // reuses this one bound statement. UserListCursorQuery releases it only in finalize.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"user"}, false,
                new UserListCursorQuery(this, storedAccounts(ALL_ACCOUNTS)));
    }

    @Override
    public Object getAllSuspend(Continuation<? super List<User>> continuation) {
        // UserListQuery releases its statement at the end of its single run, so each call builds a
        // fresh statement through storedAccounts.
        return CoroutinesRoom.execute(this.database, false, new UserListQuery(this, storedAccounts(ALL_ACCOUNTS)), continuation);
    }

    @Override
    @SuppressWarnings("unchecked")
    public LiveData<User> getAccountHint() {
        // The leading space in " LIMIT 1" keeps the SQL valid. The result is the stored user with
        // the latest last_login, or null when only the placeholder user exists.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"user"}, false,
                new UserFirstQuery(this, storedAccounts(ALL_ACCOUNTS + " LIMIT 1")));
    }

    /** The user name of the placeholder (free) user that MB stores at start. */
    static final String PLACEHOLDER_USERNAME = "AHRG#&YB#FBHILHN";

    /**
     * SQLite sorts NULL below every value, so under DESC users without a last_login come last:
     * last_login values 20, 10 and NULL are returned in that order.
     */
    private static final String ALL_ACCOUNTS = "SELECT * FROM user WHERE username != ? ORDER BY last_login DESC";
}
