/*
 * Exposes the bookmark table of the database returned by
 * BrowserDatabase.getInstance().getCurrentDatabase() as a content provider with two addresses: the
 * whole collection, and a single item ending in a numeric id. Delete and query build the same
 * where clause. An item address contributes an id match. Any caller selection is ANDed on in
 * parentheses, and withId puts the id argument first so the placeholders line up. Every write sets
 * the "sync" preference to true and notifies observers of the given address. Query registers that
 * address on its cursor so those notifications reach it.
 */
package com.mx.garralia;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.mx.garralia.preferences.BrowserPreferences;

public class BrowserProvider extends ContentProvider {

	private static Uri bookmarkUri = Uri.parse("content://com.mx.garralia.free.mx200000008316.browserprovider/bookmark");

	/**
	 * Match code 1 is the collection and 2 is a single item; getType, delete and query all branch
	 * on these codes, and "#" matches only a numeric last segment.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		uriMatcher.addURI("com.mx.garralia.free.mx200000008316.browserprovider", "bookmark", 1);
		uriMatcher.addURI("com.mx.garralia.free.mx200000008316.browserprovider", "bookmark/#", 2);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = BrowserDatabase.getInstance().getCurrentDatabase();
		StringBuilder where;
		where = new StringBuilder(256);
		// Example: bookmark/7 with selection "title=?" and args {"x"} yields "_id=? AND (title=?)"
		// with args {"7","x"}.
		if (uriMatcher.match(uri) == 2) {
			where.append("_id=?");
			selectionArgs = withId(uri, selectionArgs);
		}
		// The parentheses keep an OR in the caller's selection from escaping the id condition.
		// With neither an id nor a selection, the clause stays empty and SQLiteDatabase deletes
		// every row.
		if (selection != null && selection.length() > 0) {
			if (where.length() > 0) {
				where.append(" AND ");
			}
			where.append('(');
			where.append(selection);
			where.append(')');
		}

		int affected = db.delete("bookmark", where.toString(), selectionArgs);
		// The flag is set even when no row was deleted.
		BrowserPreferences.getInstance().putBoolean("sync", true);
		getContext().getContentResolver().notifyChange(uri, null);
		return affected;
	}

	@Override
	public String getType(Uri uri) {
		int match = uriMatcher.match(uri);
		switch (match) {
		case 1:
			return "vnd.android.cursor.dir/bookmark";

		case 2:
			return "vnd.android.cursor.item/bookmark";
		}

		// Any address matching neither pattern ends here.
		throw new IllegalArgumentException("unsupported uri:" + uri);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {

		final BrowserDatabase database = BrowserDatabase.getInstance();
		final SQLiteDatabase db = database.getCurrentDatabase();
		// Passing "url" as the null-column hack lets an empty ContentValues still insert a row,
		// with a null url.
		db.insert("bookmark", "url", values);
		BrowserPreferences.getInstance().putBoolean("sync", true);
		getContext().getContentResolver().notifyChange(uri, null);
		return null;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {

		final BrowserDatabase database = BrowserDatabase.getInstance();
		final SQLiteDatabase db = database.getCurrentDatabase();
		// All inserts commit together; SQLiteDatabase.insert reports a failed row as -1 instead of
		// throwing, so the other rows still commit.
		db.beginTransaction();
		for (ContentValues contentValues : values) {
			db.insert("bookmark", "url", contentValues);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		BrowserPreferences.getInstance().putBoolean("sync", true);
		getContext().getContentResolver().notifyChange(uri, null);
		return 0;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		BrowserDatabase database = BrowserDatabase.getInstance();
		SQLiteDatabase db = database.getCurrentDatabase();

		String[] projections = null;
		// Example: {"title","url"} becomes {"title","url","_id AS _id"}; a null or empty
		// projection stays null, which selects every column.
		if (projection != null && projection.length > 0) {
			projections = new String[projection.length + 1];
			System.arraycopy(projection, 0, projections, 0, projection.length);
			projections[projection.length] = "_id AS _id";
		}

		StringBuilder where;
		where = new StringBuilder(256);
		if (uriMatcher.match(uri) == 2) {
			where.append("_id=?");
			selectionArgs = withId(uri, selectionArgs);
		}
		if (selection != null && selection.length() > 0) {
			if (where.length() > 0) {
				where.append(" AND ");
			}
			where.append('(');
			where.append(selection);
			where.append(')');
		}

		Cursor cur = null;
		cur = db.query("bookmark", projections, where.toString(), selectionArgs, null, null, sortOrder, null);
		// Observers notified on this address by the write methods cause the cursor to be marked
		// for requery.
		cur.setNotificationUri(getContext().getContentResolver(), uri);
		return cur;
	}

	// The item address's id goes first, ahead of the selection's own arguments.
	private static String[] withId(Uri uri, String[] selectionArgs) {
		int count = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[count + 1];
		args[0] = String.valueOf(ContentUris.parseId(uri));
		if (count > 0) {
			System.arraycopy(selectionArgs, 0, args, 1, count);
		}
		return args;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
