/*
 * Copies bookmarks from a per-user legacy SQLite file into the target database, then removes that
 * file. migrateLegacyDatabase opens the file only if it exists, runs migrateBookmarks, and closes
 * and deletes it in a finally block. migrateBookmarks reads the matching rows and inserts them
 * into targetDb inside one transaction.
 */
package com.mx.garralia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.mx.melberio.AccountManager;

import java.io.File;

public final class LegacyBookmarkMigrator {

    private Context context;

    private SQLiteDatabase legacyDb;
    private SQLiteDatabase targetDb;

    LegacyBookmarkMigrator(Context context, SQLiteDatabase targetDb) {
        this.context = context;
        this.targetDb = targetDb;
    }

    final void migrateLegacyDatabase() {
        AccountManager.getInstance();
        String userId = AccountManager.getCurrentUser().userId;
        // A user id of 42 maps to "USER42.db"; an empty or null id falls back to "mxbrowser.db".
        String dbName = TextUtils.isEmpty(userId) ? "mxbrowser.db" : "USER" + userId + ".db";
        boolean dbExists = context.getDatabasePath(dbName).exists();

        if (dbExists && legacyDb == null) {
            legacyDb = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
        }

        if (dbExists) {
            try {
                migrateBookmarks();
            } finally {
                // Delete legacy database after migration is over, regardless of success or failure.
                String oldDbPath = legacyDb.getPath();
                String message = "delete old DB file:" + oldDbPath;
                legacyDb.close();
                new File(oldDbPath).delete();
            }
        }
    }

    private void migrateBookmarks() {
        Cursor cursor = legacyDb.query("bookmarks",
                new String[] {"_id", "guid", "parent_id", "level", "title", "url", "type", "order_val"},
                " (type & 2) = 2", null, null, null, null);
        if (cursor != null) {
            // The inserts commit together only after setTransactionSuccessful; an exception ends
            // the transaction without it and rolls back every row.
            targetDb.beginTransaction();
            try {
                for (boolean moveToFirst = cursor.moveToFirst(); moveToFirst; moveToFirst = cursor.moveToNext()) {
                    ContentValues values = new ContentValues();
                    values.put("_id", cursor.getLong(0));
                    values.put("guid", cursor.getString(1));
                    values.put("parent", cursor.getLong(2));
                    values.put("level", cursor.getInt(3));
                    values.put("title", cursor.getString(4));
                    values.put("url", cursor.getString(5));
                    // Legacy type 6 becomes 1 and any other selected type becomes 0, while
                    // parent_id and order_val are stored as parent and position.
                    values.put("type", cursor.getInt(6) == 6 ? 1 : 0);
                    values.put("position", cursor.getInt(7));
                    targetDb.insert("bookmark", null, values);
                }
                targetDb.setTransactionSuccessful();
            } finally {
                targetDb.endTransaction();
                cursor.close();
            }
        }
    }
}
