/*
 * Background task that copies every row of the "quickdial" table in the given database into the
 * quick-dial store through QuickDialDbWrapper. Title, URL, source and position are kept. For rows
 * with source 1, the icon URL is rebuilt from a fixed remote folder plus the last path segment of
 * the stored value.
 */
package com.mx.garralia.navigation;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mx.garralia.ColumnNames;
import com.mx.braretro.MxAsyncTask;

/**
 * 将quickdial表中的快速拨号写入快拨数据库
 */
final class QuickDialLoadTask extends MxAsyncTask{
    private SQLiteDatabase db;
    QuickDialLoadTask(SQLiteDatabase db){
        super(8388637, (byte) 0);
        this.db = db;
    }
    @Override protected final void doInBackground() {
        Cursor c = db.query("quickdial", ColumnNames.SITE_PROJECTION, null, null, null, null, null);
        // For an empty table, moveToFirst is false, so nothing is inserted, but the cursor is
        // still closed.
        if(c.moveToFirst()){
            do {
                String title = c.getString(c.getColumnIndex("title"));
                String url = c.getString(c.getColumnIndex("url"));
                int source = c.getInt(c.getColumnIndex("source"));
                String iconUrl = c.getString(c.getColumnIndex("icon_url"));
                int position = c.getInt(c.getColumnIndex("position"));

                if(source == 1){
                    // Takes the last segment after "/", e.g. "a/b/icon.png" keeps "icon.png". This
                    // requires a non-null icon_url for rows with source 1.
                    String[] array = iconUrl.split("\\/");
                    iconUrl = "http://mm.maxthon.cn/webapp/quickdail/"+array[array.length - 1];
                }
                QuickDialDbWrapper.insertQuickDial(title, url, iconUrl, null, source, position);
            } while(c.moveToNext());
        }
        c.close();
    }
}
