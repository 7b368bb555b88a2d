/*
 * Implements the configuration DAO directly on Room's runtime, reading and updating rows of the
 * configuration table by user_id. Two adapters built in init do the writes. insert uses an INSERT
 * OR IGNORE and updateConfiguration uses an UPDATE OR IGNORE keyed on user_id, and both bind the
 * same six columns in the same order. getByUserId builds its query on each call and maps the first
 * row back into a Configuration. update wraps AppUtils.syncConfiguration, which receives this DAO,
 * in one outer transaction.
 */
package app.configuration

import android.database.Cursor
import androidx.room.CoroutinesRoom
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.room.withTransaction
import androidx.sqlite.db.SupportSQLiteStatement
import app.util.AppUtils
import gr.selmetix.common.configuration.model.Configuration
import gr.selmetix.common.database.WDatabase
import java.util.concurrent.Callable

/**
 * Covers the unchecked cast of ConfigLongTask to Callable<Long> in upsert.
 */
@Suppress("UNCHECKED_CAST")
public class ConfigurationDaoImpl(
    private val __db: RoomDatabase
) : ConfigurationDao {
    /**
     * Turns content into bytes for the blob column on insert and update; getByUserId decodes the
     * bytes as UTF-8 without it.
     */
    private val blobConverter = WDatabase.Converters()

    @JvmField
    val database: RoomDatabase = __db

    /**
     * Built once in init and used by insert; updateAdapter below is used the same way by
     * updateConfiguration.
     */
    @JvmField
    val insertAdapter: EntityInsertionAdapter<Configuration>

    @JvmField
    val updateAdapter: EntityDeletionOrUpdateAdapter<Configuration>

    init {
        this.insertAdapter = object : EntityInsertionAdapter<Configuration>(__db) {
            // Values are bound by position, 1 to 6 in this column order, so bind must follow it.
            // With OR IGNORE, a row that would break a unique or key constraint is skipped without
            // an error, and the stored row stays as it was.
            protected override fun createQuery(): String = "INSERT OR IGNORE INTO `configuration` (`content`,`layout_id`,`free`,`draft`,`timestamp`,`user_id`) VALUES (?,?,?,?,?,?)"

            protected override fun bind(statement: SupportSQLiteStatement, entity: Configuration) {
                // A null result from the converter stores SQL NULL instead of failing.
                val _tmpContent: ByteArray? = blobConverter.stringToBlob(entity.content)
                if (_tmpContent == null) {
                    statement.bindNull(1)
                } else {
                    statement.bindBlob(1, _tmpContent)
                }
                // The entity's id goes into the layout_id column.
                val _tmpId: String? = entity.id
                if (_tmpId == null) {
                    statement.bindNull(2)
                } else {
                    statement.bindString(2, _tmpId)
                }
                // Booleans are stored as 1 or 0 and null stays NULL, e.g. isFree = true binds 1
                // and isFree = null binds NULL.
                val _tmp: Int? = entity.isFree?.let { if (it) 1 else 0 }
                if (_tmp == null) {
                    statement.bindNull(3)
                } else {
                    statement.bindLong(3, _tmp.toLong())
                }
                val _tmp_1: Int? = entity.isDraft?.let { if (it) 1 else 0 }
                if (_tmp_1 == null) {
                    statement.bindNull(4)
                } else {
                    statement.bindLong(4, _tmp_1.toLong())
                }
                val _tmpTimestamp: Long? = entity.timestamp
                if (_tmpTimestamp == null) {
                    statement.bindNull(5)
                } else {
                    statement.bindLong(5, _tmpTimestamp)
                }
                val _tmpUserId: String? = entity.userId
                if (_tmpUserId == null) {
                    statement.bindNull(6)
                } else {
                    statement.bindString(6, _tmpUserId)
                }
            }
        }
        this.updateAdapter = object : EntityDeletionOrUpdateAdapter<Configuration>(__db) {
            // Positions 1 to 6 set the same columns as the insert, and position 7 picks the row.
            // Both user_id values come from the same entity, so user_id is rewritten to itself. If
            // no row has that user_id, nothing changes and no error is raised.
            protected override fun createQuery(): String = "UPDATE OR IGNORE `configuration` SET `content` = ?,`layout_id` = ?,`free` = ?,`draft` = ?,`timestamp` = ?,`user_id` = ? WHERE `user_id` = ?"

            protected override fun bind(statement: SupportSQLiteStatement, entity: Configuration) {
                val _tmpContent: ByteArray? = blobConverter.stringToBlob(entity.content)
                if (_tmpContent == null) {
                    statement.bindNull(1)
                } else {
                    statement.bindBlob(1, _tmpContent)
                }
                val _tmpId: String? = entity.id
                if (_tmpId == null) {
                    statement.bindNull(2)
                } else {
                    statement.bindString(2, _tmpId)
                }
                val _tmp: Int? = entity.isFree?.let { if (it) 1 else 0 }
                if (_tmp == null) {
                    statement.bindNull(3)
                } else {
                    statement.bindLong(3, _tmp.toLong())
                }
                val _tmp_1: Int? = entity.isDraft?.let { if (it) 1 else 0 }
                if (_tmp_1 == null) {
                    statement.bindNull(4)
                } else {
                    statement.bindLong(4, _tmp_1.toLong())
                }
                val _tmpTimestamp: Long? = entity.timestamp
                if (_tmpTimestamp == null) {
                    statement.bindNull(5)
                } else {
                    statement.bindLong(5, _tmpTimestamp)
                }
                val _tmpUserId: String? = entity.userId
                if (_tmpUserId == null) {
                    statement.bindNull(6)
                } else {
                    statement.bindString(6, _tmpUserId)
                }
                // user_id of the WHERE clause
                val _tmpUserId_1: String? = entity.userId
                // A null userId binds NULL, and user_id = NULL is never true in SQL, so no row is
                // updated.
                if (_tmpUserId_1 == null) {
                    statement.bindNull(7)
                } else {
                    statement.bindString(7, _tmpUserId_1)
                }
            }
        }
    }

    /**
     * The true flag runs the block in Room's transaction context. setTransactionSuccessful is
     * reached only after the adapter returns, so if the adapter throws, endTransaction rolls the
     * insert back.
     */
    public override suspend fun insert(configuration: Configuration): Unit = CoroutinesRoom.execute(__db, true, Callable<Unit> {
        __db.beginTransaction()
        try {
            insertAdapter.insert(configuration)
            __db.setTransactionSuccessful()
        } finally {
            __db.endTransaction()
        }
    })

    /**
     * Everything AppUtils.syncConfiguration writes through this DAO inside the block commits or
     * rolls back as one unit.
     */
    public override suspend fun update(configuration: Configuration) {
        __db.withTransaction {
            AppUtils.syncConfiguration(this@ConfigurationDaoImpl, configuration)
        }
    }

    public override suspend fun getByUserId(userId: String?): Configuration? {
        val _sql: String = "SELECT * FROM configuration  WHERE user_id = ?"
        // Takes a pooled statement sized for one argument; it is released in the finally block
        // below.
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        var _argIndex: Int = 1
        // A null userId binds NULL, which matches no row in SQL, so the method then returns null.
        if (userId == null) {
            _statement.bindNull(_argIndex)
        } else {
            _statement.bindString(_argIndex, userId)
        }
        // false: the read runs without opening a transaction.
        return CoroutinesRoom.execute(__db, false, Callable<Configuration?> {
            val _cursor: Cursor = query(__db, _statement, false, null)
            try {
                val _columnIndexOfContent: Int = getColumnIndexOrThrow(_cursor, "content")
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_cursor, "layout_id")
                val _columnIndexOfFree: Int = getColumnIndexOrThrow(_cursor, "free")
                val _columnIndexOfDraft: Int = getColumnIndexOrThrow(_cursor, "draft")
                val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_cursor, "timestamp")
                val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_cursor, "user_id")
                val _result: Configuration?
                if (_cursor.moveToFirst()) {
                    val _tmpUserId = _cursor.getString(_columnIndexOfUserId)
                    _result = Configuration(_tmpUserId)
                    val _tmpContent = _cursor.getBlob(_columnIndexOfContent)
                    _result.content = String(_tmpContent!!, Charsets.UTF_8)
                    _result.id = _cursor.getString(_columnIndexOfId)
                    val _tmp: Int?
                    if (_cursor.isNull(_columnIndexOfFree)) {
                        _tmp = null
                    } else {
                        _tmp = _cursor.getInt(_columnIndexOfFree)
                    }
                    _result.isFree = _tmp?.let { it != 0 }
                    val _tmp_1: Int?
                    if (_cursor.isNull(_columnIndexOfDraft)) {
                        _tmp_1 = null
                    } else {
                        _tmp_1 = _cursor.getInt(_columnIndexOfDraft)
                    }
                    _result.isDraft = _tmp_1?.let { it != 0 }
                    _result.timestamp = if (_cursor.isNull(_columnIndexOfTimestamp)) null else _cursor.getLong(_columnIndexOfTimestamp)
                } else {
                    _result = null
                }
                _result
            } finally {
                // Runs on success and failure alike; the cursor closes before the statement goes
                // back to the pool.
                _cursor.close()
                _statement.release()
            }
        })
    }

    /**
     * handle returns the number of changed rows, which is dropped here. When no row matches, the
     * transaction still commits and the call returns normally.
     */
    public override suspend fun updateConfiguration(configuration: Configuration): Unit = CoroutinesRoom.execute(__db, true, Callable<Unit> {
        __db.beginTransaction()
        try {
            updateAdapter.handle(configuration)
            __db.setTransactionSuccessful()
        } finally {
            __db.endTransaction()
        }
    })

    /**
     * Hands this DAO and the configuration to ConfigLongTask and runs that task with the
     * transaction flag set; the Long is what the task yields.
     */
    public override suspend fun upsert(configuration: Configuration): Long =
        CoroutinesRoom.execute(__db, true, ConfigLongTask(this, configuration) as Callable<Long>)
}
