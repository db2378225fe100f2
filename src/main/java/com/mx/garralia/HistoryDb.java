/*
 * Maintains the "history" table in the current database from BrowserDatabase. recordVisit bumps
 * the visit count and time of a known URL, or trims old rows and inserts a new one. markSynced
 * reconciles status bit 1 with a given URL list. Every cursor is closed in a finally block.
 */
package com.mx.garralia;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;

public final class HistoryDb {

    /**
     * A null or empty URL records nothing. The title is stored only when a new row is inserted,
     * not on repeat visits.
     */
    public static void recordVisit(String url, String title) {
        if (!TextUtils.isEmpty(url)) {
            SQLiteDatabase database = BrowserDatabase.getInstance().getCurrentDatabase();
            Cursor cursor = database.query("history", ColumnNames.HISTORY_PROJECTION, "url= ?",
                    new String[] {
                        url
                    }, null, null, null);
            if (cursor != null) {
                try {
                    // Only the first row for the URL is updated. The early return skips trimming
                    // and insertion, while the finally block still closes the cursor.
                    if (cursor.moveToFirst()) {
                        long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                        int visits = cursor.getInt(cursor.getColumnIndexOrThrow("visits"));
                        ContentValues values = new ContentValues();
                        values.put("visits", Integer.valueOf(visits + 1));
                        values.put("last_visit", Long.valueOf(System.currentTimeMillis()));
                        database.update("history", values, (new StringBuilder()).append("_id=")
                                .append(id).toString(), null);
                        return;
                    }
                } finally {
                    cursor.close();
                }
            }
            // A null cursor or a missing row falls through to here. Trimming runs before the
            // insert, so the new row is never among those deleted.
            trimHistory();
            ContentValues values1 = new ContentValues();
            values1.put("last_visit", Long.valueOf(System.currentTimeMillis()));
            values1.put("visits", Integer.valueOf(1));
            values1.put("title", title);
            values1.put("url", url);
            database.insert("history", null, values1);
        }
    }

    private static void trimHistory() {
        SQLiteDatabase database =
                BrowserDatabase.getInstance().getCurrentDatabase();
        Cursor cursor = database.query("history", ColumnNames.HISTORY_PROJECTION, null, null, null,
                null, "last_visit");
        if (cursor != null) {
            try {
                // Rows are sorted by last_visit ascending, so the cursor starts at the oldest, and
                // nothing happens at 250 rows or fewer. For example, with 251 rows the five oldest
                // are deleted, leaving 246 before the caller's insert.
                if (cursor.getCount() <= 250 || !cursor.moveToFirst()) {
                    return;
                }
                int id = cursor.getColumnIndexOrThrow("_id");
                database.beginTransaction();
                try {
                    // At most five rows are deleted per call, all inside one transaction so they
                    // are committed together.
                    for (int i = 0; i < 5; i++) {
                        database.delete("history", (new StringBuilder()).append("_id=")
                                .append(cursor.getLong(id)).toString(), null);
                        if (!cursor.moveToNext()) {
                            break;
                        }
                    }

                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Afterwards, status bit 1 is set on rows whose URL is in the list. Flagged rows that are not
     * listed get status 0, which clears every other bit as well. The list is changed in place and
     * must hold Strings.
     */
    public static void markSynced(ArrayList list) {
        SQLiteDatabase database =
                BrowserDatabase.getInstance().getCurrentDatabase();
        Cursor cursor = database.query("history", ColumnNames.HISTORY_PROJECTION, "(status&1) = 1",
                null, null, null, null);
        if (cursor != null) {
            try {
                int idIndex = cursor.getColumnIndexOrThrow("_id");
                int urlIndex = cursor.getColumnIndexOrThrow("url");
                ContentValues values = new ContentValues();
                values.put("status", Integer.valueOf(0));
                for (boolean moveToFirst = cursor.moveToFirst(); moveToFirst;
                        moveToFirst = cursor.moveToNext()) {
                    // A flagged row whose URL is already listed needs no change, so the first
                    // occurrence of that URL is removed from the list. For example, list [a, b]
                    // with flagged rows a and c gives c status 0, and then b gets bit 1.
                    int index = list.indexOf(cursor.getString(urlIndex));
                    if (index == -1) {
                        database.update("history", values, "_id=?", new String[] {
                            cursor.getString(idIndex)
                        });
                    } else {
                        list.remove(index);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        int i = list.size();
        if (i > 0) {
            String s = "";
            for (int j = 0; j < i; j++) {
                if (j > 0) {
                    s = (new StringBuilder()).append(s).append(" OR ").toString();
                }
                s = (new StringBuilder()).append(s).append("url=?").toString();
            }

            // One UPDATE covers all remaining URLs, joined as "url=? OR url=?" with each URL bound
            // as an argument.
            database.execSQL((new StringBuilder())
                    .append("UPDATE history SET status=(status | 1) WHERE ").append(s).toString(),
                    list.toArray(new String[list.size()]));
        }
    }
}
