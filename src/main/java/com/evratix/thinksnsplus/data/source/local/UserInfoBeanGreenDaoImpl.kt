/*
 * Writes a user keyed by id, replacing any earlier row. The JSON column keeps every field, while
 * name is copied out and may be null.
 */
package com.evratix.thinksnsplus.data.source.local

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.evratix.thinksnsplus.data.beans.UserInfoBean
import com.google.gson.Gson
import javax.inject.Inject

class UserInfoBeanGreenDaoImpl @Inject constructor(private val database: AppDatabase) {

    fun insertOrReplace(user: UserInfoBean) {
        val values = ContentValues().apply {
            put("id", user.id)
            put("name", user.name)
            put("json", Gson().toJson(user))
        }
        database.writableDatabase.insertWithOnConflict("user", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }
}
