package com.mx.garralia.bookmark;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.WebIconDatabase;

import com.mx.garralia.BrowserDatabase;
import com.mx.garralia.ColumnNames;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.calnovan.DbStringUtils;
import com.mx.calnovan.CodecUtil;
import com.mx.calnovan.TextUtil;

import java.io.ByteArrayOutputStream;

/**
 * Bookmark table access object.
 * Type 0 marks a bookmark, type 1 marks a folder; parent 0 is the root.
 */
public final class BookmarkDao {
	/**
	 * Created once when the class loads; asked for the icon of every inserted bookmark.
	 */
	private static WebIconDatabase.IconListener iconListener = new FaviconListener();
    /**
     * Retain the favicons of all bookmarks in the WebIconDatabase.
     */
    public static void retainAllBookmarkIcons() {
        SQLiteDatabase sqlite = BrowserDatabase.getInstance().getCurrentDatabase();
        Cursor cursor = sqlite.query("bookmark",
                ColumnNames.BOOKMARK_PROJECTION, "type=?", new String[] { Integer.toString(0) },
                null, null, null);
        if (cursor != null) {
            try {
                WebIconDatabase icons = WebIconDatabase.getInstance();
                int urlColumn = cursor.getColumnIndexOrThrow("url");
                
                // An empty table leaves moveToFirst false, so the loop body never runs.
                for (boolean next = cursor.moveToFirst(); next; next = cursor.moveToNext())
                    icons.retainIconForPageUrl(cursor.getString(urlColumn));
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Query bookmark by id.
     *
     * @return null or a cursor
     */
    public static final Cursor queryById(long id) {
        SQLiteDatabase sqlite = BrowserDatabase.getInstance().getCurrentDatabase();
        return sqlite.query("bookmark", ColumnNames.BOOKMARK_PROJECTION,
                "_id=?", new String[]{Long.toString(id)}, null,
                null, null);
    }

    /**
     * Query all children of a folder by the order of position.
     *
     * @param parent The parent folder id
     * @return null or a Cursor
     */
    public static final Cursor queryChildrenByPosition(long parent) {
        // Every child, folder or bookmark, is returned ordered by ascending position.
        return queryChildren(parent, "position");
    }

    /**
     * Query all children of a folder.
     *
     * @param parent The parent id of all children
     * @return null or a Cursor
     */
    public static final Cursor queryChildren(long parent, String orderBy) {
        SQLiteDatabase sqlite = BrowserDatabase.getInstance().getCurrentDatabase();
        return sqlite.query("bookmark", ColumnNames.BOOKMARK_PROJECTION,
                "parent=?", new String[]{Long.toString(parent)}, null, null, orderBy);
    }

    /**
     * Query all folder children of a folder.
     *
     * @param parent The parent id of all children
     * @return null or a Cursor
     */
    public static final Cursor queryFolderChildren(long parent) {
        SQLiteDatabase sqlite = BrowserDatabase.getInstance().getCurrentDatabase();
        return sqlite.query("bookmark", ColumnNames.BOOKMARK_PROJECTION, "parent=? AND type=?",
                new String[]{Long.toString(parent), Integer.toString(1)}, null, null,
                "position");
    }


    /**
     * Search bookmarks.
     *
     * @param key The search key words.
     * @return null or a Cursor
     */
    public static final Cursor searchBookmarks(CharSequence key) {
        // The key is placed inside the LIKE pattern as is, so a '%' or '_' typed by the user acts
        // as a wildcard. A null key becomes the text "null".
        String matchKey = "%" + key + "%";
        SQLiteDatabase sqlite = BrowserDatabase.getInstance().getCurrentDatabase();
        // Only bookmarks (type 0) match; folders never show in search results.
        return sqlite.query("bookmark", ColumnNames.BOOKMARK_PROJECTION,
                "type= ? AND ( title LIKE ? OR url LIKE ? )",
                new String[]{Integer.toString(0), matchKey, matchKey}, null, null,
                "visits DESC");
    }

    /**
     * Find a specific root folder by title and get its rowId.
     *
     * @param title The title of the root folder.
     * @return -1 or a row id
     */
    public static final long findRootFolderIdByTitle(String title) {
        // Only top-level rows (parent 0) are checked; if several share the title, the first row
        // the query returns wins.
        SQLiteDatabase sqlite = BrowserDatabase.getInstance().getCurrentDatabase();
        Cursor cursor = sqlite.query("bookmark", ColumnNames.BOOKMARK_PROJECTION,
                "parent=? AND title=?",
                new String[]{Long.toString(0L), title}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                }
            } finally {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * Add a bookmark to sqlite database.
     *
     * @param title  The title of new bookmark.
     * @param url    The url of new bookmark.
     * @param parent The parent id of new bookmark.
     * @return the rowId of new bookmark
     */
    public static final long addBookmark(String title, String url, long parent) {
        // Fails fast on an empty title or url before any row is built.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url))
            throw new IllegalArgumentException("invalid title or url");

        ContentValues cv = new ContentValues();
        cv.put("title", title);
        cv.put("url", url);
        cv.put("parent", parent);
        cv.put("type", 0);

        return insertBookmark(cv);
    }

    /**
     * Add a folder to sqlite database.
     *
     * @param title  The title of new folder.
     * @param parent The parent id of new folder.
     * @return The rowId of new folder
     */
    public static final long addFolder(String title, long parent) {
        if (TextUtils.isEmpty(title))
            throw new IllegalArgumentException("invalid title");

        ContentValues cv = new ContentValues();
        cv.put("title", title);
        cv.put("parent", parent);
        cv.put("type", 1);

        return insertBookmark(cv);
    }

    /**
     * Fill in default values of bookmark item data where needed, then insert it.
     *
     * @param cv the bookmark data to be inserted
     * @return the rowId of the new row
     */
    private static long insertBookmark(ContentValues cv) {
        if (TextUtils.isEmpty(cv.getAsString("guid"))) {
            // A guid is generated only when none was given, so callers may supply their own.
            cv.put("guid", new String(CodecUtil.convertBytes(DbStringUtils.generateGuid())));
        }
        Long parent = cv.getAsLong("parent");
        // A missing or negative parent is stored as the root, 0.
        if (parent == null || parent < 0)
            cv.put("parent", parent = 0l);
        Integer level = cv.getAsInteger("level");
        if (level == null || level < 0) {
            // Root children get level 1, others parent level plus 1; e.g. parent at level 2 gives
            // 3. An unknown parent id reads as level 0, giving 1.
            cv.put("level",
                    parent == 0 ? 1 : (getLevel(parent) + 1));
        }
        Integer position = cv.getAsInteger("position");
        if (position == null || position < 0) {
            // Appends at the end: if the largest sibling position is 4 the new row gets 5; an
            // empty folder gives 0 + 1 = 1.
            cv.put("position", getMaxPosition(parent) + 1);
        }
        if (!cv.containsKey("last_modify")) {
            cv.put("last_modify", System.currentTimeMillis());
        }
        if (!cv.containsKey("src")) {
            cv.put("src", 0);
        }
        if (!cv.containsKey("visits")) {
            cv.put("visits", 1);
        }
        WebIconDatabase icons = WebIconDatabase.getInstance();
        // Asked for every insert; for a folder the url key is absent, so getAsString passes null.
        icons.retainIconForPageUrl(cv.getAsString("url"));
        icons.requestIconForPageUrl(cv.getAsString("url"), iconListener);

        BrowserPreferences bp = BrowserPreferences.getInstance();
        // Marks local changes for sync before the insert; if insertOrThrow fails the flag stays
        // set.
        bp.putBoolean("sync", true);
        SQLiteDatabase db = BrowserDatabase.getInstance().getCurrentDatabase();
        return db.insertOrThrow("bookmark", null, cv);
    }

    /**
     * Update an title or url or parent of a specific bookmark.
     *
     * @param rowId  The row id of bookmark to update
     * @param parent The new parent folder id to move bookmark to.
     * @param title  The new title.
     * @param url    The new url.
     */
    public static final void updateBookmark(long rowId, Long parent, String title, String url) {
        SQLiteDatabase sqlite = BrowserDatabase.getInstance().getCurrentDatabase();

        // valid is checked only when a parent was given, so edits of title or url alone skip it.
        boolean valid = false;
        ContentValues cv = new ContentValues();
        // An empty title or url leaves that column unchanged; it cannot be cleared here.
        if (!TextUtils.isEmpty(title))
            cv.put("title", title);
        if (!TextUtils.isEmpty(url))
            cv.put("url", url);
        if (parent != null) {
            // Moving to the root needs no lookup; the row goes last at level 1.
            if (parent == 0) {
                valid = true;
                cv.put("position", getMaxPosition(parent) + 1);
                cv.put("level", 1);
            } else {
                Cursor cursor = queryById(parent);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            int type = cursor.getInt(cursor
                                    .getColumnIndexOrThrow("type"));
                            // A parent that is missing or is a bookmark leaves valid false, which
                            // throws below before any update runs.
                            if (type == 1) {
                                valid = true;
                                cv.put("position",
                                        getMaxPosition(parent) + 1);
                                cv.put("level",
                                        cursor.getInt(cursor
                                                .getColumnIndexOrThrow("level")) + 1);
                            }
                        }
                    } finally {
                        cursor.close();
                    }
                }
            }
            if (valid)
                cv.put("parent", parent);
            else
                throw new IllegalArgumentException("invalid parent:" + parent);
        }
        // The update always runs and changes last_modify even when the given id matches no row.
        cv.put("last_modify", System.currentTimeMillis());
        sqlite.update("bookmark", cv,
                "_id=?",
                new String[]{Long.toString(rowId)});
        BrowserPreferences bp = BrowserPreferences.getInstance();
        bp.putBoolean("sync", true);
    }

    /**
     * Delete a specific bookmark from sqlite.
     *
     * @param rowId The row id of bookmark to be deleted
     */
    public static final void deleteBookmark(long rowId) {
        SQLiteDatabase sqlite = BrowserDatabase.getInstance().getCurrentDatabase();
        // Removes only this row; the children of a folder stay with a dangling parent. Use
        // deleteBookmarkTree for folders.
        sqlite.delete("bookmark", "_id=?", new String[]{Long.toString(rowId)});
        BrowserPreferences bp = BrowserPreferences.getInstance();
        bp.putBoolean("sync", true);
    }

    /**
     * Delete a folder and all children of it.
     *
     * @param rowId The row id of the folder.
     */
    public static final void deleteBookmarkTree(long rowId) {
        SQLiteDatabase sqlite = BrowserDatabase.getInstance().getCurrentDatabase();
        // Each deleteBookmark sets the sync flag; the transaction makes the row deletions
        // all-or-nothing.
        sqlite.beginTransaction();
        try {
            deleteRecursively(rowId);
            sqlite.setTransactionSuccessful();
        } finally {
            sqlite.endTransaction();
        }
    }

    /**
     * Delete all children of a folder recursively.
     *
     * @param rowId The row id of the folder to be deleted.
     */
    private static final void deleteRecursively(long rowId) {
        // Depth-first: a folder's children are deleted before the folder itself on the last line.
        Cursor children = queryChildren(rowId, "position");
        if (children != null) {
            try {
                boolean next = children.moveToFirst();
                int idColumn = children.getColumnIndexOrThrow("_id");
                int typeColumn = children.getColumnIndexOrThrow("type");
                for (; next; next = children.moveToNext()) {
                    // delete children recursively
                    long id = children.getLong(idColumn);
                    boolean isFolder = children.getInt(typeColumn) == 1;
                    if (!isFolder)
                        deleteBookmark(id);
                    else
                        deleteRecursively(id);
                }
            } finally {
                children.close();
            }
        }
        deleteBookmark(rowId);
    }

    /**
     * Update all favicon records of a same website.
     *
     * @param url     The page url whose base url is matched.
     * @param favicon The favicon bitmap to be bound to url.
     */
    public static final void updateFavicon2(String url, Bitmap favicon) {
        @SuppressWarnings("unused")
        String msg = "updateFavicon(); url=" + url;
        if (!TextUtils.isEmpty(url) && favicon != null) {
            ContentValues values = new ContentValues();
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // Stored as PNG at quality 100; PNG ignores the quality value.
            favicon.compress(Bitmap.CompressFormat.PNG, 100, os);
            values.put("favicon", os.toByteArray());
            SQLiteDatabase sqlite = BrowserDatabase.getInstance().getCurrentDatabase();
            String baseUrl = TextUtil.getBaseUrl(url);
            msg = "updateFavicon(); base url:" + baseUrl;
            long start = System.currentTimeMillis();
            // Matches every bookmark whose url starts with the base url, so pages of one site
            // share one favicon.
            long count = sqlite.update("bookmark",
                    values,
                    "type=? AND url LIKE ?",
                    new String[]{Integer.toString(0), baseUrl + "%"});
            msg = "update favicon; [" + count + "] rows; [" + (System.currentTimeMillis() - start) + "] ms; url:"
                    + baseUrl;
        }
    }

    /**
     * Get max position of all children of a given folder.
     *
     * @param parent The parent id of all children.
     * @return A position integer
     */
    private static final int getMaxPosition(long parent) {
        // Sorting by position descending with limit 1 returns the largest position; with no
        // children the result is 0.
        SQLiteDatabase sqlite = BrowserDatabase.getInstance().getCurrentDatabase();
        Cursor cursor = sqlite.query("bookmark",
                ColumnNames.BOOKMARK_PROJECTION,
                "parent=?",
                new String[]{Long.toString(parent)},
                null,
                null,
                "position DESC",
                "1");
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getInt(cursor
                            .getColumnIndexOrThrow("position"));
                }
            } finally {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Count all bookmarks from sqlite database.
     *
     * @return Long type of count.
     */
    public static final long countBookmarks() {
        SQLiteDatabase sqlite = BrowserDatabase.getInstance().getCurrentDatabase();
        Cursor cursor = sqlite.query("bookmark",
                new String[]{"_id"},
                null,
                null,
                null,
                null,
                null);
        // Unlike the other queries there is no null check here; a null cursor throws
        // NullPointerException.
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * Get level of a specific bookmark folder.
     *
     * @param rowId The row id of the folder
     * @return An integer indicates folder level
     */
    private static int getLevel(long rowId) {
        int level = 0;
        SQLiteDatabase sqlite = BrowserDatabase.getInstance().getCurrentDatabase();
        Cursor cursor = sqlite.query("bookmark", ColumnNames.BOOKMARK_PROJECTION,
                "_id=?",
                new String[]{Long.toString(rowId)},
                null,
                null,
                null);
        if (cursor != null) {
            try {
                // Returns 0 when no row has the id.
                if (cursor.moveToFirst())
                    level = cursor.getInt(cursor
                            .getColumnIndexOrThrow("level"));
            } finally {
                cursor.close();
            }

        }

        @SuppressWarnings("unused")
        String msg = "getLevel; id=" + rowId + "; level:" + level;
        return level;
    }
}
