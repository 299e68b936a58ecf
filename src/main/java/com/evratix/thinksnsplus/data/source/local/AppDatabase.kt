/*
 * The SQLite helper at schema version 1. onCreate builds both tables once, when the file is first
 * made, and the user table keeps each user's full JSON beside its id and name.
 */
package com.evratix.thinksnsplus.data.source.local

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import javax.inject.Inject
import javax.inject.Singleton

/** The app's local tables: the accounts used on this device and the known users. */
@Singleton
class AppDatabase @Inject constructor(context: Application) : SQLiteOpenHelper(context, "thinksnsplus.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE account (id INTEGER PRIMARY KEY, account TEXT NOT NULL UNIQUE)")
        db.execSQL("CREATE TABLE user (id INTEGER PRIMARY KEY, name TEXT, json TEXT NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
}
