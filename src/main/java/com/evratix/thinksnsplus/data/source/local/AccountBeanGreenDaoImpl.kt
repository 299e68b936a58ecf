/*
 * Saves an account row. REPLACE removes any row that clashes on id or on the unique name, so
 * saving a name again under a new id leaves one row.
 */
package com.evratix.thinksnsplus.data.source.local

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.evratix.thinksnsplus.data.beans.AccountBean
import javax.inject.Inject

class AccountBeanGreenDaoImpl @Inject constructor(private val database: AppDatabase) {

    /** Keeps one row per account name, the latest one. */
    fun saveAccount(account: AccountBean) {
        val values = ContentValues().apply {
            put("id", account.id)
            put("account", account.account)
        }
        database.writableDatabase.insertWithOnConflict("account", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }
}
