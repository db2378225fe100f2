/*
 * Defines the schemas of the browser's SQLite files and tracks which per-account database is
 * current. A lazily created singleton is set up by init with a Context. It registers the current
 * account's database at version 102 and mxcommon.db at version 104 with DatabaseManager, and it
 * serves as their MxDatabaseCallback for onCreate and onUpgrade. It also listens for the
 * account-change broadcast; when that broadcast carries a usable name, it registers that database
 * and makes it the one getCurrentDatabase opens. Every open goes through DatabaseManager with the
 * stored Context.
 */
package com.mx.garralia;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.mx.melberio.AccountManager;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.navigation.QuickDialDbWrapper;
import com.mx.garralia.skincenter.DiySkinDao;
import com.mx.braretro.DatabaseManager;
import com.mx.braretro.MxActionReceiver;
import com.mx.braretro.MxBroadcastManager;
import com.mx.braretro.MxDatabaseCallback;

public final class BrowserDatabase
  implements MxDatabaseCallback, MxActionReceiver
{
  /**
   * Created on the first getInstance call and reused after that.
   */
  private static BrowserDatabase instance;
  /**
   * Null until init runs; every open passes it to DatabaseManager, so init must come before any
   * open call.
   */
  private Context context = null;
  /**
   * Name of the current per-account database; it starts as the default file and is replaced in
   * init and on account change.
   */
  private String dbName = "mxbrowser_default.db";
  
  public static BrowserDatabase getInstance()
  {
    if (instance == null) {
      instance = new BrowserDatabase();
    }
    return instance;
  }
  
  @Override
  public final void onCreate(String dbname, SQLiteDatabase db)
  {
    if (dbname.startsWith("mxbrowser_"))
    {
      db.execSQL("CREATE TABLE bookmark (_id INTEGER PRIMARY KEY, parent INTEGER, guid VARCHAR[40], title TEXT, url TEXT, position INTEGER DEFAULT 0, level INTEGER DEFAULT 0, " + "visits INTEGER DEFAULT 0, src INTEGER DEFAULT 0, type INTEGER DEFAulT 0, last_modify LONG, favicon BLOB DEFAULT NULL);");
      db.execSQL("CREATE INDEX  IF NOT EXISTS bmIdxPid ON bookmark(parent)");
      db.execSQL("CREATE INDEX  IF NOT EXISTS bmIdxGuid ON bookmark(guid)");
      db.execSQL("CREATE INDEX IF NOT EXISTS bmIdxUrl ON bookmark (url)");
      
      db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY," + "title TEXT," + "url TEXT," + "visits INTEGER," + "last_visit LONG," + "status INTEGER DEFAULT 0, " + "favicon BLOB DEFAULT NULL );");
      db.execSQL("CREATE TABLE IF NOT EXISTS mxquickdial (" + "_id INTEGER PRIMARY KEY," + "title TEXT," + "url TEXT," + "source INTEGER DEFAULT 1," + "position INTEGER," + "icon_url TEXT," + "icon BLOB DEFAULT NULL);");
      
      // Runs after mxquickdial exists, so the default entries have a table to go into; it uses
      // this.context, which init sets.
      QuickDialDbWrapper.insertDefaultQuickDials(this.context, db);
      
      db.execSQL("CREATE TABLE IF NOT EXISTS feedback (" + "_id INTEGER PRIMARY KEY," + "msg_id TEXT," + "reply_Date TEXT," + "feedback_content TEXT," + "reply_content TEXT);");
      
      // Legacy migration runs last, once the bookmark, history, quick dial and feedback tables all
      // exist.
      new LegacyBookmarkMigrator(this.context, db).migrateLegacyDatabase();
    } else if (dbname.equals("mxcommon.db")) {
      db.execSQL(" create table IF NOT EXISTS statisticswebsort (_id integer primary key ,eventtype integer ,eventsort text,eventcontent text,eventcount integer,timestamp long );");
      db.execSQL(" create table IF NOT EXISTS statisticswebcount (_id integer primary key ,eventtype integer ,eventcontent text,eventcount integer,timestamp long );");
      db.execSQL("CREATE TABLE IF NOT EXISTS statisticsui (_id INTEGER PRIMARY KEY,buttonname INTEGER, buttontype INTEGER, tapcount INTEGER, timestamp LONG );");
      db.execSQL(" create table IF NOT EXISTS statisticsue (_id integer primary key ,eventtype integer ,eventcontent text,timestamp long );");
      db.execSQL("CREATE TABLE IF NOT EXISTS statistics (_id INTEGER PRIMARY KEY,time LONG,login_state INTEGER,type_name TEXT,type_action TEXT,data TEXT);");
      // Shared with the before-104 upgrade step, so new and upgraded mxcommon.db files end up with
      // the same skin table and default row.
      createDiySkinTable(db);
    }
  }
  
  /**
   * Creates diyskin without IF NOT EXISTS and inserts one row named defalut_skin_pic whose value
   * is the raw thumbnail resource id as a string.
   */
  private static void createDiySkinTable(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE diyskin (_id INTEGER PRIMARY KEY,name TEXT,path TEXT,thumbnailPath TEXT,source INTEGER,isSelected INTEGER DEFAULT 0,downloadState INTEGER DEFAULT 0,url TEXT,thumbnailUrl TEXT,_count INTEGER);");
    DiySkinDao.insert(db, "defalut_skin_pic", null, String.valueOf(R.raw.diy_skin_thumbnail), null, null, 1, true, 0);
  }
  
  @Override
  public final void onUpgrade(String dbname, SQLiteDatabase db, int oldVersion, int newVersion) {
    if (dbname.equals("mxcommon.db")) {
      if (oldVersion < 101)
      {
        db.execSQL("CREATE TABLE IF NOT EXISTS statisticsui (_id INTEGER PRIMARY KEY,buttonname INTEGER, buttontype INTEGER, tapcount INTEGER, timestamp LONG );");
        db.execSQL(" create table IF NOT EXISTS statisticsue (_id integer primary key ,eventtype integer ,eventcontent text,timestamp long );");
      }
      if (oldVersion < 102) {
        db.execSQL(" create table IF NOT EXISTS statisticswebcount (_id integer primary key ,eventtype integer ,eventcontent text,eventcount integer,timestamp long );");
      }
      if (oldVersion < 103) {
        db.execSQL(" create table IF NOT EXISTS statisticswebsort (_id integer primary key ,eventtype integer ,eventsort text,eventcontent text,eventcount integer,timestamp long );");
      }
      if (oldVersion < 104) {
        createDiySkinTable(db);
      }
    } else if (dbname.startsWith("mxbrowser_")) {
      // For mxbrowser_ files, the before-101 step resets quick dial positions; the before-102 step
      // creates mxquickdial if it is absent, inserts the defaults and schedules another position
      // reset.
      if (oldVersion < 101) {
        QuickDialDbWrapper.resetQuickDialPositions(db);
      }
      if (oldVersion < 102) {
        db.execSQL("CREATE TABLE IF NOT EXISTS mxquickdial (" + "_id INTEGER PRIMARY KEY," + "title TEXT," + "url TEXT," + "source INTEGER DEFAULT 1," + "position INTEGER," + "icon_url TEXT," + "icon BLOB DEFAULT NULL);");
        
        QuickDialDbWrapper.insertDefaultQuickDials(this.context, db);
        QuickDialDbWrapper.scheduleResetPositions(db);
      }
    }
    String.valueOf("dbName: " + dbname + " oldVersion: " + oldVersion + " newVersion: " + newVersion);
  }
  
  /**
   * Stores the Context before anything is registered, so callbacks can use it. The versions passed
   * here match the highest step in onUpgrade for each file: 102 for mxbrowser_ files and 104 for
   * mxcommon.db.
   */
  public final void init(Context context)
  {
    this.context = context;
    MxBroadcastManager.getInstance().registerListener(AccountManager.getInstance().getAccountChangeAction(), this);
    this.dbName = AccountManager.getInstance().getUserDbName();
    String.valueOf("dbName: " + this.dbName);
    DatabaseManager.getInstance().registerDatabase(this.dbName, 102, this);
    DatabaseManager.getInstance().registerDatabase("mxcommon.db", 104, this);
  }
  
  /**
   * Opens any named file as writable through DatabaseManager with the stored Context.
   */
  public final SQLiteDatabase openDatabase(String dbName) {
    return DatabaseManager.getInstance().getWritableDatabase(this.context, dbName);
  }

  @Override
  public final void onReceiveAction(Context context, Intent intent) {
	    if (intent.getAction().equals(AccountManager.getInstance().getAccountChangeAction())) {
	        String dbName = intent.getStringExtra(AccountManager.getInstance().getDbNameKey());
	        if ((dbName != null) && (!dbName.equals("")))
	        {
	          DatabaseManager.getInstance().registerDatabase(dbName, 102, getInstance());
	          this.dbName = dbName;
	          String.valueOf("switch user db to " + dbName);
	        }
	      }
  }
  
  /**
   * Opens whichever per-account file is current at the time of the call.
   */
  public final SQLiteDatabase getCurrentDatabase()
  {
    return DatabaseManager.getInstance().getWritableDatabase(this.context, this.dbName);
  }
  
  /**
   * Always opens the default file, whatever account is current.
   */
  public final SQLiteDatabase getDefaultDatabase()
  {
    return DatabaseManager.getInstance().getWritableDatabase(this.context, "mxbrowser_default.db");
  }
}
