/*
 * Gives each model a ContentValues map tied to one table and moves that map to and from a shared
 * SQLiteDatabase. The database is opened lazily from DatabaseManager on first use. The instance
 * save() inserts a row when no Id key is present and updates it by Id otherwise, and delete
 * removes it by Id. The companion helpers run reads, updates and deletes, each inside its own
 * transaction, build models through a no-argument constructor and copy cursor rows into their
 * maps. The batch and table deletes also remove the linked ServerStatus rows. Most helpers catch
 * their errors, so callers get an empty list, null, zero or an unchanged table instead of an
 * exception.
 */
package co.syvitro.opal.sdk.database

import android.content.ContentValues
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase

import androidx.annotation.Keep

import co.syvitro.opal.sdk.util.helper.UtilitiesHelper

import kotlin.jvm.JvmStatic

abstract class TBOpalBaseDatabaseObject : Tables {
    /**
     * Names the table that the instance methods and the batch helpers write this object to.
     */
    var TABLE: String
    val id: Long?
        get() = contentValues.getAsLong("Id")

    fun setId(id: Long) {
        contentValues.put("Id", id)
    }

    /**
     * Holds every column value of the row: subclass getters read from it, and loaded cursor rows
     * are copied into it.
     */
    var contentValues: ContentValues

    constructor(table: String) {
        this.TABLE = table
        contentValues = ContentValues()
    }

    /**
     * Needs the Id key. Without it the !! throws, and the catch turns the call into a no-op.
     */
    open fun delete() {
        try {
            db.delete(TABLE, "Id= ?", arrayOf(id!!.toString()))
        } catch (e: Exception) {
        }

    }

    fun save(): Long? {
        return save(true)
    }

    /**
     * True only when the key is present with a non-null value, because ContentValues can hold an
     * explicit null.
     */
    operator fun contains(key: String): Boolean {
        return contentValues.containsKey(key) && contentValues.get(key) != null
    }

    /**
     * Returns the row Id, or null when an update matched no row or an error was thrown before the
     * insert returned. When useTransaction is false, the caller owns the transaction.
     */
    fun save(useTransaction: Boolean): Long? {
        var id: Long? = null
        try {
            if (useTransaction) {
                db.beginTransaction()
            }


            // The Id is joined into the where text as a number, e.g. "Id = 42".
            if (contentValues.containsKey("Id")) {
                if (db.update(TABLE, contentValues, "Id = " + contentValues.getAsLong("Id"), null) > 0) {
                    id = contentValues.getAsLong("Id")
                }
            } else {
                // CONFLICT_REPLACE removes any row that clashes on a unique column and inserts
                // this one. A result of -1 means the insert failed and the Id stays unset, so the
                // next save inserts again.
                id = db.insertWithOnConflict(TABLE, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE)
                if (id > -1)
                    setId(id)
            }

            // If this transaction is nested inside an outer one, ending it without this mark makes
            // the outer transaction roll back too, following SQLiteDatabase's nesting rule.
            if (useTransaction)
                db.setTransactionSuccessful()
        } catch (e: Exception) {
        } finally {
            // Runs even after an error, so each begin is matched by exactly one end.
            if (useTransaction)
                db.endTransaction()
        }

        return id
    }

    abstract val type: Int

    @Keep
    companion object {
        const val MODEL_TYPE_APPLICATION = 1
        const val MODEL_TYPE_DEVICE = 2
        const val MODEL_TYPE_EVENT = 3
        const val MODEL_TYPE_INBOX_ITEM = 4
        const val MODEL_TYPE_PREFERENCES = 5
        const val MODEL_TYPE_PUSH_GATEWAY = 6
        const val MODEL_TYPE_SERVER_STATUS = 7
        const val MODEL_TYPE_USER = 8
        const val MODEL_TYPE_PLACES_CONFIG = 9
        const val MODEL_TYPE_PLACE = 10
        const val MODEL_MESSAGING_TOKEN = 11

        private var TAG = "DatabaseObject"
        /**
         * Only deleteAll and saveAll hold this lock. The other helpers do not synchronize.
         */
        private val lock = Any()

        internal var dbHelper = DatabaseManager.getInstance()

        /**
         * Opened on first access. A null dbHelper makes that first access throw.
         */
        val db: SQLiteDatabase by lazy { dbHelper!!.writableDatabase }


        private fun getTag(tag: String): String {
            var tag = tag
            tag = if (UtilitiesHelper.isNotEmpty(tag)) "$TAG:$tag" else TAG
            return tag
        }

        private fun getWhereString(where: String?, whereArgs: Array<String>?): String? {
            var formatted = where
            if (where != null && whereArgs != null) {
                try {
                    for (wa in whereArgs) {
                        formatted = String.format(where.replaceFirst("?", "%s"), *arrayOf<Any>(wa))
                    }
                } catch (e: Exception) {
                    try {
                        formatted += whereArgs
                    } catch (ex: Exception) {
                    }

                }

            }
            return formatted
        }

        /**
         * Must be paired with the companion endTransaction, which marks the transaction successful
         * and then ends it.
         */
        fun beginTransaction() {
            db.beginTransaction()
        }

        /**
         * Deletes each model, and its ServerStatus row when it links one, all in one transaction.
         * If any model has no Id, the !! throws, the success mark is skipped and the whole batch
         * rolls back.
         */
        fun deleteAll(models: ArrayList<out TBOpalDatabaseObject>?) {
            synchronized(lock) {
                if (models != null && models.size > 0) {
                    try {
                        db.beginTransaction()
                        for (other in models) {
                            val serverStatusId: Long? = other.getServerStatusId()

                            db.delete(other.TABLE, "Id = ?", arrayOf(other.id!!.toString()))
                            if (serverStatusId != null)
                                db.delete("ServerStatus", "Id = ?", arrayOf(serverStatusId.toString()))
                        }
                        db.setTransactionSuccessful()
                    } catch (e: Exception) {
                    } finally {
                        db.endTransaction()
                    }
                }
            }
        }

        fun deleteFromTable(tableName: String, where: String, whereArgs: Array<String>?) {
            try {
                db.beginTransaction()
                db.delete(tableName, where, whereArgs)
                db.setTransactionSuccessful()
            } catch (e: Exception) {
            } finally {
                db.endTransaction()
            }
        }

        @JvmStatic
        fun emptyTable(tableName: String, where: String? = null, whereArgs: Array<String>? = null) {
            try {
                db.beginTransaction()
                // The ServerStatus rows of the emptied rows go with them.
                db.delete("ServerStatus", "Id IN (SELECT serverStatus FROM " + tableName + (if (where != null) " WHERE $where" else "") + ")", whereArgs)
                db.delete(tableName, where, whereArgs)
                db.setTransactionSuccessful()
            } catch (e: Exception) {
            } finally {
                db.endTransaction()
            }
        }

        /**
         * Commits whatever the matching beginTransaction opened.
         */
        fun endTransaction() {
            try {
                db.setTransactionSuccessful()
            } catch (e: Exception) {
            } finally {
                db.endTransaction()
            }
        }

        /**
         * Returns the first column of the first row as a long, or 0 when the query fails.
         */
        fun longForQuery(sql: String): Long {
            var count: Long = 0
            try {
                db.beginTransaction()
                count = DatabaseUtils.longForQuery(db, sql, null)
                db.setTransactionSuccessful()
            } catch (e: Exception) {
            } finally {
                db.endTransaction()
            }
            return count
        }

        /**
         * A null where counts every row. Returns 0 on error.
         */
        fun queryNumEntries(tableName: String, where: String?): Long {
            var count: Long = 0
            try {
                db.beginTransaction()
                count = DatabaseUtils.queryNumEntries(db, tableName, where)
                db.setTransactionSuccessful()
            } catch (e: Exception) {
            } finally {
                db.endTransaction()
            }
            return count
        }

        /**
         * The model class needs a no-argument constructor, found through getDeclaredConstructor.
         * Each row becomes a new instance whose map is filled from the cursor. On error, the rows
         * read so far are returned.
         */
        fun rawQuery(model: Class<out TBOpalBaseDatabaseObject>, query: String): List<TBOpalBaseDatabaseObject> {
            val objects = ArrayList<TBOpalBaseDatabaseObject>()
            var cursor: Cursor? = null

            try {
                db.beginTransaction()

                val constructor = model.getDeclaredConstructor()

                cursor = db.rawQuery(query, null)
                if (cursor != null && !cursor.isClosed && cursor.getCount() > 0) {
                    cursor.moveToFirst()
                    while (!cursor.isAfterLast) {
                        val obj = constructor.newInstance()
                        DatabaseUtils.cursorRowToContentValues(cursor, obj.contentValues)
                        objects.add(obj)
                        cursor.moveToNext()
                    }
                }
                db.setTransactionSuccessful()
            } catch (e: Exception) {
            } finally {
                cursor?.close()
                db.endTransaction()
            }

            return objects
        }

        /**
         * Fills the given object instead of making a new one. With several rows, each copy
         * overwrites the same keys, so the last row's values remain. When nothing matches, obj
         * comes back unchanged.
         */
        fun rawQuerySingle(obj: TBOpalBaseDatabaseObject, query: String): TBOpalBaseDatabaseObject {
            var cursor: Cursor? = null
            try {
                db.beginTransaction()

                cursor = db.rawQuery(query, null)
                if (cursor != null && !cursor.isClosed && cursor.getCount() > 0) {
                    cursor.moveToFirst()
                    while (!cursor.isAfterLast) {
                        DatabaseUtils.cursorRowToContentValues(cursor, obj.contentValues)
                        cursor.moveToNext()
                    }
                }
                db.setTransactionSuccessful()
            } catch (e: Exception) {
            } finally {
                cursor?.close()
                db.endTransaction()
            }

            return obj
        }

        @JvmOverloads
        fun saveAll(models: ArrayList<out TBOpalBaseDatabaseObject>?, useTransaction: Boolean = true): Long? {
            synchronized(lock) {
                var id: Long? = null
                if (models != null && models.size > 0) {
                    try {
                        if (useTransaction)
                            db.beginTransaction()

                        for (other in models) {
                            if (other.contentValues.containsKey("Id")) {
                                if (db.update(other.TABLE, other.contentValues, "Id = " + other.contentValues.getAsLong("Id"), null) > 0) {
                                    id = other.contentValues.getAsLong("Id")
                                }
                            } else {
                                id = db.insert(other.TABLE, null, other.contentValues)
                                if (id > -1)
                                    other.setId(id)
                            }
                        }

                        if (useTransaction)
                            db.setTransactionSuccessful()
                    } catch (e: Exception) {
                    } finally {
                        if (useTransaction)
                            db.endTransaction()
                    }
                }
                return id
            }
        }

        /**
         * Binds whereArgs to the ? marks and prints errors, which rawQuery does not do. Returns an
         * empty list when no row matches.
         */
        fun select(model: Class<out TBOpalBaseDatabaseObject>, table: String, where: String, whereArgs: Array<String>): List<TBOpalBaseDatabaseObject> {


            val objects = ArrayList<TBOpalBaseDatabaseObject>()
            var cursor: Cursor? = null

            try {
                db.beginTransaction()

                val constructor = model.getDeclaredConstructor()

                cursor = db.query(table, null, where, whereArgs, null, null, null)
                if (cursor != null && !cursor.isClosed && cursor.getCount() > 0) {
                    cursor.moveToFirst()
                    while (!cursor.isAfterLast) {
                        val obj = constructor.newInstance()
                        DatabaseUtils.cursorRowToContentValues(cursor, obj.contentValues)
                        objects.add(obj)
                        cursor.moveToNext()
                    }
                }
                db.setTransactionSuccessful()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                cursor?.close()
                db.endTransaction()
            }

            return objects
        }

        /**
         * Reads only the first row in orderBy order. Returns null when nothing matches or on
         * error.
         */
        fun selectSingle(model: Class<out TBOpalBaseDatabaseObject>, table: String, where: String, whereArgs: Array<String>, orderBy: String?): TBOpalBaseDatabaseObject? {


            var obj: TBOpalBaseDatabaseObject? = null
            var cursor: Cursor? = null

            try {
                db.beginTransaction()

                val constructor = model.getDeclaredConstructor()

                cursor = db.query(table, null, where, whereArgs, null, null, orderBy)

                if (cursor != null && !cursor.isClosed && cursor.getCount() > 0) {
                    cursor.moveToFirst()
                    obj = constructor.newInstance()
                    DatabaseUtils.cursorRowToContentValues(cursor, obj!!.contentValues)
                }
                db.setTransactionSuccessful()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                cursor?.close()
                db.endTransaction()
            }

            return obj
        }


        /**
         * Returns nothing, so callers cannot tell how many rows changed.
         */
        fun updateTable(tableName: String, contentValues: ContentValues, where: String, whereArgs: Array<String>?) {
            try {
                db.beginTransaction()
                db.update(tableName, contentValues, where, whereArgs)
                db.setTransactionSuccessful()
            } catch (e: Exception) {
            } finally {
                db.endTransaction()
            }
        }
    }
}
