/*
 * Process-wide registry that maps database names to entries holding a version and a callback, and
 * opens each database lazily through a DatabaseOpenHelper on first request. A name must be
 * registered before getWritableDatabase is called; closeAll closes the helpers that were opened
 * and empties the registry, so names must be registered again afterwards.
 */
package com.mx.braretro;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public final class DatabaseManager {
	
	private static DatabaseManager instance = null;
	private HashMap databases = new HashMap();
	
	public static DatabaseManager getInstance() {
		if(instance == null)
			instance = new DatabaseManager();
		return instance;
	}
	
	public final void registerDatabase(String name, int version, MxDatabaseCallback callback) {
		
		// A duplicate name is ignored, so the first version and callback registered for it stay in
		// effect.
		if(databases.get(name) == null) {
			MxDatabaseEntry entry = new MxDatabaseEntry(this, name, version, callback);
			databases.put(name, entry);
		}
	}
	
	public final boolean isRegistered(String name) {
		return databases.containsKey(name);
	}
	
	public final SQLiteDatabase getWritableDatabase(Context ctx, String dbName) {
		
		MxDatabaseEntry entry = (MxDatabaseEntry)databases.get(dbName);
		
		if(entry == null) {
			throw new IllegalStateException("dbName:[" + dbName + "] not registered or has already closed");
		}
		// The helper is created on the first request and reused afterwards.
		if(entry.helper == null) {
			entry.helper = new DatabaseOpenHelper(this, ctx, dbName, entry.version, entry, dbName);
		}
		return entry.helper.getWritableDatabase();
		
	}
	
	public final void closeAll() {
		
		Set collections = databases.keySet();
		String key;
		for(Iterator it = collections.iterator();it.hasNext();  ) {
			key = (String)it.next();
			MxDatabaseEntry entry = (MxDatabaseEntry)databases.get(key);
			if(entry == null) {
				throw new IllegalStateException("dbName: [" + key + "] not open or has closed");
			}
			// A registered database that was never opened has no helper to close.
			if(entry.helper != null)
				entry.helper.close();
			it.remove();
		}
	}
}
