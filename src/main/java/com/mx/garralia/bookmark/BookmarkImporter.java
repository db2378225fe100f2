/*
 * Copies every row of the default database's bookmark table into the current database, under a new
 * root folder titled after the device model, once per user. needsImport reads a per-user
 * preference flag and looks for an existing folder with the import title. importBookmarks adds
 * that folder, clears the flag, then copies the rows with ids and parents shifted by the folder's
 * id. Callers should ask needsImport first, because importBookmarks does not check the flag
 * itself.
 */
package com.mx.garralia.bookmark;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.preference.PreferenceManager;

import com.mx.melberio.AccountManager;
import com.mx.garralia.BrowserDatabase;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.braretro.DatabaseManager;

/**
 * Imports the bookmarks of the default database into a new folder of the current one,
 * once for each user.
 */
public class BookmarkImporter {
  /**
   * Created by the first getInstance call; that call's context is kept, and the context passed on
   * later calls is ignored.
   */
  private static BookmarkImporter instance;
  private static final String TAG = "tracer_" + BookmarkImporter.class.getSimpleName();
  private Context context;
  
  private BookmarkImporter(Context ctx) {
    context = ctx;
  }
  
  public static BookmarkImporter getInstance(Context ctx) {
    // Double-checked, so the lock is only taken while no instance exists yet.
    if (instance == null) {
      synchronized(BookmarkImporter.class) {
        if (instance == null) {
          instance = new BookmarkImporter(ctx);
        }
      }
    }
    return instance;
  }
  
  /**
   * The same title is used to create the import folder and to find it again, so both lookups
   * agree; a model ABC gives ABC- followed by the localized string.
   */
  private String getImportName() {
    return Build.MODEL + "-" + context.getString(R.string.bm_anonymous_bookmark_imported);
  }
  
  /**
   * The key includes the user id, so each account has its own import flag; a key that was never
   * written reads as true.
   */
  private static String getFirstImportKey() {
    return "first_import_" + AccountManager.getInstance().getUserId();
  }
  
  /**
   * Returns true only when the flag is still true and no root folder carries the import title; a
   * cleared flag or an existing folder gives false.
   */
  public final boolean needsImport() {
    boolean first = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(getFirstImportKey(), true);
    if (first) {
      boolean imported = false;
      String importName = getImportName();
      String positionLog = "position = " + BookmarkDao.findRootFolderIdByTitle(importName);
      // -1 from findRootFolderIdByTitle means no root folder has that title.
      imported = -1 != BookmarkDao.findRootFolderIdByTitle(importName);
      if (imported == false) {
        return true;
      }
    }
    return false;
  }
  
  public final void importBookmarks() {
    BrowserDatabase.getInstance();
    // There is nothing to copy unless the default database is registered with DatabaseManager.
    if (!DatabaseManager.getInstance().isRegistered("mxbrowser_default.db")) {
      return;
    }
    
    Cursor cursor = BrowserDatabase.getInstance().getDefaultDatabase().query("bookmark", null, null, null, null, null, null);
    if (cursor == null || cursor.getCount() == 0) {
      cursor.close();
      return;
    }
    String importName = getImportName();
    // The folder goes under parent 0 before any row is copied; if adding it fails, the flag stays
    // set and a later call can try again.
    if (-1 == BookmarkDao.addFolder(importName, 0)) {
      return;
    }
    // The flag is cleared before the copy starts, so an import that stops after this point is not
    // retried.
    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(getFirstImportKey(), false).commit();
    
    ContentValues[] values = null;
    if (cursor != null) {
      // Rows are stored at their cursor position, so the array has exactly one slot per row.
      values = new ContentValues[cursor.getCount()];
      while (cursor.moveToNext()) {
        ContentValues value = new ContentValues();
        value.put("_id", cursor.getLong(cursor.getColumnIndex("_id")));
        value.put("parent", cursor.getInt(cursor.getColumnIndex("parent")));
        value.put("guid", cursor.getString(cursor.getColumnIndex("guid")));
        value.put("title", cursor.getString(cursor.getColumnIndex("title")));
        value.put("url", cursor.getString(cursor.getColumnIndex("url")));
        value.put("position", cursor.getInt(cursor.getColumnIndex("position")));
        value.put("level", cursor.getInt(cursor.getColumnIndex("level")));
        value.put("visits", cursor.getInt(cursor.getColumnIndex("visits")));
        value.put("src", cursor.getInt(cursor.getColumnIndex("src")));
        value.put("type", cursor.getInt(cursor.getColumnIndex("type")));
        value.put("last_modify", cursor.getLong(cursor.getColumnIndex("last_modify")));
        value.put("favicon", cursor.getBlob(cursor.getColumnIndex("favicon")));
        values[cursor.getPosition()] = value;
      }
    }
    if (cursor != null)
      cursor.close();
    if (values == null || values.length == 0) {
      return;
    }
    
    // Rows are written to the current database, while they were read from the default one.
    SQLiteDatabase db = BrowserDatabase.getInstance().getCurrentDatabase();
    // The found id is checked against -1 and then used to remap the copied rows.
    long rootFolderPosition = BookmarkDao.findRootFolderIdByTitle(importName);
    if (-1 == rootFolderPosition) {
      return;
    }
    // Shift ids and parents by the import folder's id, past the newly added import folder
    for (ContentValues entry : values) {
      // Every id and parent moves up by the folder's id. For example, with folder id 1, a row with
      // _id 5 and parent 0 is inserted as _id 6 and parent 1.
      entry.put("_id", entry.getAsLong("_id") + rootFolderPosition);
      entry.put("parent", entry.getAsLong("parent") + rootFolderPosition);
      db.insert("bookmark", null, entry);
    }
  }

}
