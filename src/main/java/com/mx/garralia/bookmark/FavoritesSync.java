/*
 * Runs favorites sync through one shared instance: start records the context and the silent flag,
 * may show a progress dialog, and hands the same SyncTask to TaskExecutor. SyncTask and
 * SyncHandler both receive this instance. exportFolder reads the local bookmark tree from the
 * content provider and writes it as nested XML through the writer field. post sends bytes to a URL
 * and returns the reply text. start must have set the context before exportFolder runs, and writer
 * must be open by then.
 */
package com.mx.garralia.bookmark;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.util.BackgroundPainter;
import com.mx.braretro.MxAsyncTask;
import com.mx.braretro.TaskExecutor;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Calendar;

/**
 * <p>Sync the favorite between server and client</p>
 *
 */
public final class FavoritesSync {
  private static FavoritesSync instance = null;
  private final int codeLogin = 101;
  private final int codeUpload = 103;
  private final int codeDownload = 104;
  private final int codeMerge = 105;
  private final int codeSuccess = 106;
  private final int codeFailure = 107;
  private final int codeTimeout = 108;
  @SuppressWarnings("unused")
  private final int codeInit = 102;
  Context context;
  Intent intent;
  Calendar calendar;
  StringBuffer buffer;
  SharedPreferences prefs;
  
  /**
   * Content provider URI that exportFolder queries for bookmark rows.
   */
  private final String bookmarkUri = "content://com.mx.garralia.free.mx200000008316.browserprovider/bookmark";
  private final String xmlFileName = "favorites.xml";
  private final String zipFileName = "favorites.zip";
  private final String folderName = "favorites";
  
  /* Local bookmark DB columns */
  private final String columnId = "_id";
  private final String columnParent = "parent";
  private final String columnTitle = "title";
  private final String columnUrl = "url";
  private final String columnSrc = "src";
  private final String columnVisits = "visits";
  private final String columnType = "type";
  private final String columnLastModify = "last_modify";
  private final String columnPosition = "position";
  private final String columnLevel = "level";
  
  /* XML elements / attributes */
  private final String tagFolder = "f";
  /**
   * Each folder row becomes an f element and every other row an e element, using these short
   * attribute names.
   */
  private final String tagEntry = "e";
  private final String attrTitle = "t";
  private final String attrUrl = "u";
  private final String attrId = "i";
  private final String attrCreateTime = "ct";
  private final String attrRank = "r";
  private final String attrVisits = "v";
  
  /** progress dialog */
  ProgressDialog progressDialog = null;
  String uidParam = "uid";
  String keyParam = "key";
  String deviceParam = "device";
  String versionParam = "version";
  String versionGetParam = "versionget";
  File exportFile = null;
  /**
   * Target of exportFolder; it has to be open before the call, because every element is written
   * through it.
   */
  FileWriter writer = null;
  /**
   * Type of the row exportFolder is writing, where 1 marks a folder. Recursive calls overwrite it,
   * but each row reads it before recursing.
   */
  int currentType = 0;
  int nextId;
  private int currentSrc = 0;
  /**
   * Set on each start call; true means no progress dialog is shown.
   */
  boolean silent = true;
  private Handler handler;
  private MxAsyncTask syncListener;
 
  /**
   * Returns the sync folder on external storage, creating it if needed,
   * or null when the storage can't be written.
   */
  static File getSyncDir() {
    File storageDir = Environment.getExternalStorageDirectory();
    File appDir;
    // Only a writable storage root gives the app folder; otherwise null carries through and the
    // method returns null. In the other case the result is MxBrowser/sync_favorites under that
    // root.
    if (storageDir.canWrite()) {
      appDir = new File(storageDir, "MxBrowser");
      if (!appDir.exists()) {
        appDir.mkdir();
      }
    } else {
      appDir = null;
    }
    File syncDir;
    if (appDir != null) {
      syncDir = new File(appDir, "sync_favorites");
      if (!syncDir.exists()) {
        syncDir.mkdir();
      }
    } else {
      syncDir = null;
    }
    return syncDir;
  }

  /**
   * {@link FavoritesSync#getInstance()}
   */
  private FavoritesSync() {
    // The handler and task are built once per instance, and every start call executes this same
    // task.
    handler = new SyncHandler(this);
    syncListener = new SyncTask(this, handler);
  }
  
  public static FavoritesSync getInstance() {
    if (instance == null) {
      instance = new FavoritesSync();
    }
    return instance;
  }
  
  
  /**
   * when silence is true, no progress bar will be displayed
   * 
   * @param ctx app context
   * @param silence = true stand for no progress bar displayed
   */
  public final void start(Context ctx, boolean silence) { 
    context = ctx;
    silent = silence;
    // The dialog is indeterminate and cancelable, with its title and text taken from string
    // resources, and it appears before the task is queued.
    if (silent == false) {
      progressDialog = ProgressDialog.show(context,
                  context.getString(R.string.account_sync_title),
                  context.getString(R.string.sync_connect), true,
                  true);
    }
    TaskExecutor.getInstance().execute(syncListener);
  }
  
  /**
   * Writes the bookmarks of a folder as XML to the writer, recursing into subfolders
   * 
   * @param parent parent folder id in favorite table
   */
  final void exportFolder(int parent) {
    // Only the direct children of parent are selected; deeper levels come from the recursion
    // below.
    Cursor mCursor = context.getContentResolver().query(
        Uri.parse(bookmarkUri), /** bookmark uri: provider */
        new String[] { columnId, columnParent, columnTitle,
            columnUrl, columnSrc, columnVisits,
            columnType, columnLastModify },
        columnParent + "=" + parent, null, null);
    if (mCursor.moveToFirst()) {
      do {
        currentType = mCursor.getInt(mCursor.getColumnIndex(columnType));
        if (currentType == 1) {
          try {
            // A folder row writes, for example, <f i="3" t="News" sc="0" ct="...">, where i comes
            // from the src column, not _id; _id is used only to select the children.
            writer.write("<");
            writer.write(tagFolder);
            writer.write(" ");
            /** id */
            currentSrc = mCursor.getInt(mCursor.getColumnIndex(columnSrc));
            // The title below escapes & first, so entities added by the later replacements are not
            // escaped again: A&B<C becomes A&amp;B&lt;C.
            writer.write(String.format("%s=\"%s\" ",
                                  attrId,
                                  currentSrc
                                  ));
            /** title */
            writer.write(String.format("%s=\"%s\" ",
                attrTitle,
                mCursor.getString(mCursor.getColumnIndex(columnTitle))
                  .replace("&", "&amp;")
                  .replace(">", "&gt;")
                  .replace("<", "&lt;")
                  .replace("'", "&apos;")
                  .replace("\"", "&quot;")
                ));
            /** sync code */
            writer.write(String.format("%s=\"%s\" ",
                "sc",
                0
              ));
            /** Create time */
            writer.write(String.format("%s=\"%s\">\n",
                attrCreateTime,
                mCursor.getString(mCursor.getColumnIndex(columnLastModify))
              ));
            // Children are written between this folder's open and close tags, so the XML nests the
            // same way as the folder tree.
            exportFolder(mCursor.getInt(mCursor.getColumnIndex(columnId)));
            
            writer.write("</");
            writer.write(tagFolder);
            writer.write(">\n");
          } catch (IOException e) {
            // A write error is logged, and the loop moves on to the next row.
            Log.w("Bookmark export failed", e.toString());
            e.printStackTrace();
          }
        } else {
          try {
            // Every other row writes one self-closing e element: id from src, escaped title and
            // url, visits, fixed b, m, at and ut values, and ct from last_modify.
            writer.write("<");
            writer.write(tagEntry);
            writer.write(" ");
            /** id */
            writer.write(String.format("%s=\"%s\" ",
                attrId,
                mCursor.getInt(mCursor.getColumnIndex(columnSrc))
              ));
            /** title */
            writer.write(String.format("%s=\"%s\" ",
                attrTitle,
                mCursor.getString(mCursor.getColumnIndex(columnTitle))
                  .replace("&", "&amp;")
                  .replace(">", "&gt;")
                  .replace("<", "&lt;")
                  .replace("'", "&apos;")
                  .replace("\"", "&quot;")
                ));
            /** sync code */
            writer.write(String.format("%s=\"%s\" ",
                "sc",
                0
              ));
            /** url */
            writer.write(String.format("%s=\"%s\" ",
                attrUrl,
                mCursor.getString(mCursor.getColumnIndex(columnUrl))
                  .replace("&", "&amp;")
                  .replace(">", "&gt;")
                  .replace("<", "&lt;")
                  .replace("'", "&apos;")
                  .replace("\"", "&quot;")
                ));
            /** visits */
            writer.write(String.format("%s=\"%s\" ",
                attrVisits,
                mCursor.getInt(mCursor.getColumnIndex(columnVisits))
               ));
            /* "b":"" */
            writer.write(String.format("%s=\"\" ",
                "b"
               ));
            /* "m":0 */
            writer.write(String.format("%s=\"0\" ",
                "m"
               ));
            /* "ct": */
            writer.write(String.format("%s=\"%s\" ",
                attrCreateTime,
                mCursor.getString(mCursor.getColumnIndex(columnLastModify))
               ));
            /* "at": */
            writer.write(String.format("%s=\"0\" ",
                "at"
               ));
            /* "ut": */
            writer.write(String.format("%s=\"0\"/>\n",
                "ut"
               ));
          } catch (IOException e) {
            Log.w("Bookmark export failed", e.toString());
            e.printStackTrace();
          }
        }
      } while (mCursor.moveToNext());
    }
    // Each recursion level closes its own cursor once its rows are written.
    mCursor.close();
  }
  
  /**
   * Sends data as a POST body and returns the reply as text, or null on any IOException; an empty
   * reply is logged and returned as an empty string.
   */
  static String post(URL url, byte[] data) {
    HttpURLConnection conn;
    DataOutputStream oStream;
    String recvedStrings = null;
    try {
      StringBuffer buffer = new StringBuffer();
      // When BackgroundPainter reports a proxy, the connection goes through a fixed HTTP proxy on
      // port 80.
      if (BackgroundPainter.usesProxy()) {
      conn = (HttpURLConnection) url.openConnection(
          new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80)));
      }
      else {
        conn = (HttpURLConnection) url.openConnection();
    }
      // Connect timeout of 20000 ms, that is 20 seconds.
      conn.setConnectTimeout(20000);
      conn.setDoInput(true);
      conn.setDoOutput(true);
      conn.setUseCaches(false);
      conn.setRequestMethod("POST");
      // The headers declare a JSON body whatever bytes the caller passes.
      conn.setRequestProperty("Content-Type", "application/json");
      conn.setRequestProperty("Charset", "UTF-8");
      oStream = new DataOutputStream(conn.getOutputStream());
      oStream.write(data);
      oStream.flush();
      oStream.close();
      InputStream iStream = conn.getInputStream();
      int ch;
      // Each byte read, from 0 to 255, is kept as one char, so multi-byte sequences survive as raw
      // bytes.
      while ((ch=iStream.read())!=-1) {
        buffer.append((char)ch);
      }
      iStream.close();
      if (buffer.length() == 0) {
        Log.v("BookmarkSync", "b:null" + url);
      }
      // Casting each char back restores the original bytes, so 228, 184, 173 come back unchanged;
      // new String then decodes them with the platform default charset.
      byte[] tmp = new byte[buffer.length()];
      for (int i=0; i<buffer.length(); i++ ) {
        tmp[i] = (byte)buffer.charAt(i);
      }
      recvedStrings = new String(tmp);
      Log.v("BookmarkSync", "received results from server : " + recvedStrings);
    } catch (IOException e) {
      Log.v("BookmarkSync", "error:" + url);
      e.printStackTrace();
    }
    return recvedStrings;
  }
}
