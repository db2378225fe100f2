/*
 * Backs the download list with one SQLite table and turns Uris into queries. A row Uri has its id
 * put first in both the where clause and the arguments, through where and whereArgs. Every insert
 * and update stamps lastmod with the current time. A write that changes rows notifies the Uri it
 * was given. An insert, or an update that touches status or control, also starts DownloadService.
 */
package com.mx.garralia.download;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Serves DownloadProvider.contentUri from the "downloads" table: content://.../download for all
 * rows and content://.../download/# for one row. Inserts and status or control changes start
 * DownloadService, which watches the table.
 */
public final class DownloadContentProvider extends ContentProvider {
	/**
	 * Every column of the downloads table, in the order of the CREATE statement.
	 */
	private static final String[] COLUMNS = { "_id", "uri", "method", "no_integrity", "hint",
			"_data", "mimetype", "destination", "visibility", "control", "status", "numfailed",
			"lastmod", "notificationpackage", "notificationclass", "notificationextras",
			"cookiedata", "useragent", "referer", "total_bytes", "current_bytes", "etag",
			"scanned", "title", "description", "supportrange", "last_second_total_bytes" };
	/**
	 * The column names as a set, passed with each selection to DownloadController.parseSelection.
	 */
	private static final HashSet columnSet = new HashSet(Arrays.asList(COLUMNS));

	/**
	 * Code 1 is the whole table and code 2 is a single row; where, whereArgs, getType and insert
	 * all switch on these codes.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		uriMatcher.addURI("com.mx.garralia.free.mx200000008316.downloadprovider", "download", 1);
		uriMatcher.addURI("com.mx.garralia.free.mx200000008316.downloadprovider", "download/#", 2);
	}

	private SQLiteOpenHelper openHelper;

	@Override
	public boolean onCreate() {
		// The database is opened lazily by the helper on first use, so onCreate only builds the
		// helper.
		openHelper = new SQLiteOpenHelper(getContext(), "downloads.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// The defaults matter to readers: total_bytes -1 marks an unknown size, and status
				// and control start at 0.
				db.execSQL("CREATE TABLE downloads (_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT, "
						+ "method INTEGER DEFAULT 0, no_integrity INTEGER DEFAULT 0, hint TEXT, _data TEXT, "
						+ "mimetype TEXT, destination INTEGER DEFAULT 0, visibility INTEGER DEFAULT 1, "
						+ "control INTEGER DEFAULT 0, status INTEGER DEFAULT 0, numfailed INTEGER DEFAULT 0, "
						+ "lastmod BIGINT, notificationpackage TEXT, notificationclass TEXT, "
						+ "notificationextras TEXT, cookiedata TEXT, useragent TEXT, referer TEXT, "
						+ "total_bytes INTEGER DEFAULT -1, current_bytes INTEGER DEFAULT 0, etag TEXT, "
						+ "scanned INTEGER DEFAULT 0, title TEXT, description TEXT, "
						+ "supportrange INTEGER DEFAULT 0, last_second_total_bytes INTEGER DEFAULT 0);");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// Standard list and item MIME types for the two Uri shapes.
		switch (uriMatcher.match(uri)) {
		case 1:
			return "vnd.android.cursor.dir/download";
		case 2:
			return "vnd.android.cursor.item/download";
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Rows can only be added through the table Uri, not a row Uri.
		if (uriMatcher.match(uri) != 1) {
			throw new IllegalArgumentException("Unknown/Invalid URI " + uri);
		}
		// Values are copied before lastmod and the default status are added, so the caller's
		// object is not changed.
		ContentValues row = new ContentValues(values);
		row.put("lastmod", System.currentTimeMillis());
		if (!row.containsKey("status")) {
			row.put("status", 0);
		}
		long rowId = openHelper.getWritableDatabase().insert("downloads", null, row);
		// SQLiteDatabase.insert returns -1 when the row could not be written; the caller then gets
		// null and no service start or notification happens.
		if (rowId == -1) {
			return null;
		}
		Context context = getContext();
		context.startService(new Intent(context, DownloadService.class));
		// The returned Uri is built on DownloadProvider.contentUri with the new id, not on the Uri
		// that was passed in.
		Uri rowUri = ContentUris.withAppendedId(DownloadProvider.contentUri, rowId);
		context.getContentResolver().notifyChange(uri, null);
		return rowUri;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// The selection is used as given: it goes to parseSelection and then, with a row Uri, gets
		// the id clause.
		DownloadController.parseSelection(selection, columnSet);
		String[] args = whereArgs(uri, selectionArgs);
		Cursor cursor = openHelper.getReadableDatabase().query("downloads", projection,
				where(uri, selection), args, null, null, sortOrder);
		if (cursor != null) {
			// The cursor watches the queried Uri, so the notifyChange calls in the writes below
			// let it see changes.
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		DownloadController.parseSelection(selection, columnSet);
		ContentValues row = new ContentValues(values);
		row.put("lastmod", System.currentTimeMillis());
		int count = openHelper.getWritableDatabase().update("downloads", row,
				where(uri, selection), whereArgs(uri, selectionArgs));
		if (count > 0) {
			Context context = getContext();
			// Only status or control changes restart the service, so updates such as byte counts
			// do not start it.
			if (values.containsKey("status") || values.containsKey("control")) {
				context.startService(new Intent(context, DownloadService.class));
			}
			context.getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		DownloadController.parseSelection(selection, columnSet);
		int count = openHelper.getWritableDatabase().delete("downloads", where(uri, selection),
				whereArgs(uri, selectionArgs));
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	/**
	 * A row Uri narrows the selection to its id, which goes in as the first argument.
	 */
	private static String where(Uri uri, String selection) {
		// For example, for .../download/7 with selection "status = ?" this returns "_id = ? AND
		// (status = ?)".
		int match = uriMatcher.match(uri);
		if (match == 1) {
			return selection;
		}
		if (match != 2) {
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// An empty selection leaves just the id test.
		if (selection == null || selection.length() == 0) {
			return "_id = ?";
		}
		// The caller's selection is wrapped in parentheses so an OR inside it cannot escape the id
		// test.
		return "_id = ? AND (" + selection + ")";
	}

	private static String[] whereArgs(Uri uri, String[] selectionArgs) {
		if (uriMatcher.match(uri) != 2) {
			return selectionArgs;
		}
		// With the example above and args {"200"}, this builds {"7", "200"}, matching the "_id =
		// ?" that where put first.
		String id = Long.toString(ContentUris.parseId(uri));
		if (selectionArgs == null) {
			return new String[] { id };
		}
		String[] args = new String[selectionArgs.length + 1];
		args[0] = id;
		System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
		return args;
	}
}
