/*
 * Keeps the signed-in user's college list as text in a local SQLite table and reads it back
 * wrapped in LiveData. The database opens lazily on first use. The helper creates the table when
 * the database file is new. Saving clears the table first, so through this class the table holds
 * at most one row.
 */
package com.app.yitong.data.db

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.Utils

/**
 * The signed-in user's college list, kept as text in the app's SQLite database (one row).
 */
class UserCase {

    private val db: SQLiteDatabase by lazy { DbHelper().writableDatabase }

    /**
     * The LiveData already holds its value when returned and does not change on later saves. An
     * empty table yields null.
     */
    fun getUserCollegeList(): LiveData<String?> {
        // The cursor reads only the college column. use closes it even though the block returns
        // from inside.
        db.query(TABLE, arrayOf("college"), null, null, null, null, null).use {
            return MutableLiveData(if (it.moveToFirst()) it.getString(0) else null)
        }
    }

    fun saveUserCollegeList(college: String) {
        // Deleting first keeps a single row, so the first row the reader finds is the latest list.
        clear()
        db.insert(TABLE, null, ContentValues().apply { put("college", college) })
    }

    fun clear() {
        db.delete(TABLE, null, null)
    }

    private class DbHelper : SQLiteOpenHelper(Utils.getApp(), "yitong.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE $TABLE (id INTEGER PRIMARY KEY AUTOINCREMENT, college TEXT)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    companion object {
        private const val TABLE = "user_college"
    }
}
