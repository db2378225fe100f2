package com.mx.braretro;

import android.database.sqlite.SQLiteDatabase;

/**
 * Callbacks for creating or upgrading a named SQLite database, the upgrade receiving old and new
 * versions.
 */
public abstract interface MxDatabaseCallback {

    void onCreate(String name, SQLiteDatabase sqlitedatabase);

    void onUpgrade(String name, SQLiteDatabase sqlitedatabase, int oldVersion, int dbVersion);
}
