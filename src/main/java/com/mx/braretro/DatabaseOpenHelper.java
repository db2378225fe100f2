/*
 * SQLiteOpenHelper that hands schema creation and version upgrades to the callback stored in the
 * database's registry entry, passing the database name so one callback can serve several
 * databases.
 */
package com.mx.braretro;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class DatabaseOpenHelper extends SQLiteOpenHelper {
	

	private MxDatabaseEntry entry;
	private DatabaseManager manager;
	private String dbName;
	
	DatabaseOpenHelper(DatabaseManager mgr, Context ctx, String name, int version, MxDatabaseEntry entry, String dbName){
		// Passing null as the cursor factory selects the default one.
		super(ctx, name, null, version);
		manager = mgr;
		this.entry = entry;
		this.dbName = dbName;
		
	}
	@Override
	public final void onCreate(SQLiteDatabase db) {
		entry.callback.onCreate(dbName, db);
	}
	
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		entry.callback.onUpgrade(dbName, db, oldVersion, newVersion);
	}

}
