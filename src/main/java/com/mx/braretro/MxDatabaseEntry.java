/*
 * Record pairing a named database with its version and MxDatabaseCallback, owned by a
 * DatabaseManager.
 */
package com.mx.braretro;

import android.database.sqlite.SQLiteOpenHelper;

final class MxDatabaseEntry {

    private DatabaseManager owner;

    private String name;

    public int version;

    public MxDatabaseCallback callback;

    /**
     * The constructor does not set this, so it stays null until other code assigns it.
     */
    public SQLiteOpenHelper helper;

    MxDatabaseEntry(DatabaseManager databasemanager, String name, int version, MxDatabaseCallback mxdatabasecallback) {
        owner = databasemanager;
        this.name = name;
        this.version = version;
        callback = mxdatabasecallback;
    }
}
