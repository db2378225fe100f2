/*
 * Stores and reads rows of the "diyskin" table in the "mxcommon.db" database opened through
 * BrowserDatabase. Every method is static, and all except findByUrl and clearSelection are
 * synchronized on the class, so those calls run one at a time across threads. clearSelection still
 * goes through the synchronized update. Inserts trim each string column and pass it through
 * DbStringUtils before storing it. Queries read the columns listed in
 * ColumnNames.THUMBNAIL_PROJECTION.
 */
package com.mx.garralia.skincenter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.mx.garralia.BrowserDatabase;
import com.mx.garralia.ColumnNames;
import com.mx.calnovan.DbStringUtils;

public final class DiySkinDao {
	
	private final static String TABLE_NAME = "diyskin";
	
	/**
	 * Returns an open cursor over every row, with no filter or ordering; the caller owns it and
	 * has to close it.
	 */
	public static synchronized Cursor queryAll() {
		SQLiteDatabase db = BrowserDatabase.getInstance()
				.openDatabase("mxcommon.db");
		Cursor c = db.query(TABLE_NAME, ColumnNames.THUMBNAIL_PROJECTION, null, null, null,
				null, null);
		return c;
	}
	
	/**
	 * Inserts one row inside a transaction on the caller's database and returns the new row id, or
	 * -1. Each string is trimmed first, so " a.png " is stored as "a.png", while null is passed on
	 * as null to toDbString.
	 */
	public static synchronized long insert(SQLiteDatabase db, String name,
			String path, String thumbnailPath, String url,
			String thumbnailUrl, int source, boolean isSelected,
			int downloadState) {
		// Stays -1 if the insert never runs; SQLiteDatabase.insert itself also returns -1 on
		// error.
		long id = -1L;
		try {
			db.beginTransaction();
			ContentValues cv = new ContentValues();
			cv.put("name", DbStringUtils.toDbString(name != null ? name.trim() : null));
			cv.put("path", DbStringUtils.toDbString(path != null ? path.trim() : null));
			cv.put("thumbnailPath", DbStringUtils.toDbString(
					thumbnailPath != null ? thumbnailPath.trim() : null));
			cv.put("url", DbStringUtils.toDbString(url != null ? url.trim() : null));
			cv.put("thumbnailUrl", DbStringUtils.toDbString(
					thumbnailUrl != null ? thumbnailUrl.trim() : null));
			cv.put("source", source);
			cv.put("isSelected", isSelected);
			cv.put("downloadState", downloadState);
			id = db.insert(TABLE_NAME, null, cv);
			// Without this mark, endTransaction in the finally block would roll the insert back.
			db.setTransactionSuccessful();
		} catch (IllegalStateException e) {
			// An IllegalStateException is logged and turned into -1; the finally block still ends
			// the transaction before the method returns.
			e.printStackTrace();
			return -1L;
		} finally {
			db.endTransaction();
		}
		return id;
	}
	
	/**
	 * Opens the shared database and delegates; calling the synchronized overload from here is
	 * allowed because Java monitors are reentrant.
	 */
	public static synchronized long insert(String name, String path,
			String thumbnailPath, String url, String thumbnailUrl, int source,
			boolean isSelected, int downloadState) {
		SQLiteDatabase db = BrowserDatabase.getInstance()
				.openDatabase("mxcommon.db");
		long id = insert(db, name, path, thumbnailPath, url, thumbnailUrl,
				source, isSelected, downloadState);
		return id;
	}
	
	/**
	 * Applies values to every row that matches whereClause and whereArgs; a null whereClause
	 * updates the whole table, and the count of changed rows is dropped.
	 */
	public static synchronized void update(String whereClause,
			String[] whereArgs, ContentValues values) {
		BrowserDatabase.getInstance().openDatabase(
				"mxcommon.db").update(TABLE_NAME, values,
				whereClause, whereArgs);
	}
	
	/**
	 * The numeric id is written straight into the clause, so id 7 gives "_id = 7" and no selection
	 * arguments are needed.
	 */
	public static synchronized void updateById(long id, ContentValues values) {
		BrowserDatabase.getInstance().openDatabase(
				"mxcommon.db").update(TABLE_NAME, values,
				"_id = " + id, null);
	}
	
	/**
	 * Returns how many rows were deleted, which is 0 when no row has that id.
	 */
	public static synchronized int deleteById(int id) {
		int result = BrowserDatabase.getInstance()
				.openDatabase("mxcommon.db").delete(TABLE_NAME,
						"_id = " + id, null);
		return result;
	}
	
	/**
	 * Reports whether at least one row matches; any exception during the query is logged and gives
	 * false, and the cursor is closed in every case.
	 */
	private static synchronized boolean exists(String selection,
			String[] selectionArgs) {
		boolean result = false;

		SQLiteDatabase db = BrowserDatabase.getInstance()
				.openDatabase("mxcommon.db");
		Cursor cursor = null;
		try {
			cursor = db.query(TABLE_NAME, ColumnNames.THUMBNAIL_PROJECTION,
					selection, selectionArgs, null, null, null);
			if (cursor.getCount() > 0) {
				result = true;
			}
		} catch (Exception e) {
			// The cursor is still null here only when the query call itself threw.
			if (null == cursor)
				Log.e(TABLE_NAME, "cursor is null");
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	public static synchronized boolean existsByName(String name) {
		// Null or empty names return false without touching the database; other names must match
		// exactly through a bound argument.
		if (name != null && !"".equals(name)) {
			return exists("name = ?",
					new String[] { name });
		} else {
			return false;
		}
	}
	
	/**
	 * Finds the row whose url equals the trimmed argument. url must not be null, because trim runs
	 * before any check. Returns null when no row or more than one row matches, or when any
	 * exception is caught.
	 */
	public static DiySkinInfo findByUrl(String url) {
		DiySkinInfo skinInfo = null;

		url = url.trim();
		String[] selectionArgs = new String[] { url };
		SQLiteDatabase db = BrowserDatabase.getInstance()
				.openDatabase("mxcommon.db");
		Cursor cursor = null;
		try {
			cursor = db.query(TABLE_NAME, ColumnNames.THUMBNAIL_PROJECTION,
					"url =?", selectionArgs,
					null, null, null);
			// Exactly one match is needed: two rows with the same url give null rather than the
			// first of them.
			if (cursor.getCount() == 1) {
				cursor.moveToFirst();
				// getColumnIndexOrThrow throws if the projection lacks a column; the catch below
				// turns that into a null result.
				int idIndex = cursor.getColumnIndexOrThrow("_id");
				int pathIndex = cursor.getColumnIndexOrThrow("path");
				int thumbnailPathIndex = cursor
						.getColumnIndexOrThrow("thumbnailPath");
				int urlIndex = cursor.getColumnIndexOrThrow("url");
				int thumbnailUrlIndex = cursor
						.getColumnIndexOrThrow("thumbnailUrl");
				int sourceIndex = cursor.getColumnIndexOrThrow("source");
				int isSelectedIndex = cursor
						.getColumnIndexOrThrow("isSelected");
				int downloadStateIndex = cursor
						.getColumnIndexOrThrow("downloadState");
				int nameIndex = cursor.getColumnIndexOrThrow("name");

				skinInfo = new DiySkinInfo();
				skinInfo.id = cursor.getInt(idIndex);
				skinInfo.url = cursor.getString(urlIndex);
				// The flag is stored as an integer, so any non-zero value reads as selected.
				skinInfo.isSelected = cursor.getInt(isSelectedIndex) != 0;
				skinInfo.thumbnailUrl = cursor.getString(thumbnailUrlIndex);
				skinInfo.path = cursor.getString(pathIndex);
				skinInfo.thumbnailPath = cursor.getString(thumbnailPathIndex);
				skinInfo.source = cursor.getInt(sourceIndex);
				skinInfo.downloadState = cursor.getInt(downloadStateIndex);
				skinInfo.name = cursor.getString(nameIndex);
			}
		} catch (Exception e) {
			if (null == cursor) {
				Log.e(TABLE_NAME, "cursor is null");
			}
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return skinInfo;
	}
	
	/**
	 * Sets isSelected to 0 on every row where it is currently 1, through the synchronized update.
	 */
	public static void clearSelection() {
		String[] selectionArgs = new String[] { String.valueOf(1) };
		ContentValues values = new ContentValues();
		values.put("isSelected", 0);
		update("isSelected = ?", selectionArgs,
				values);
	}

}
