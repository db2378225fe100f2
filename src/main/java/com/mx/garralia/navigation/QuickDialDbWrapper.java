/*
 * Static helpers over the mxquickdial table of the current BrowserDatabase: queries, inserts,
 * deletes and updates of quick-dial rows. Rows are ordered by an integer position column; an
 * insert shifts the rows at or after its position up by one and a delete shifts them down by one.
 * The source column tells entries apart: addQuickDial writes 2, plugin entries and
 * markQuickDialByUrl write 6, default entries 0, and getLocalQuickDialCount counts 1. New user
 * entries get an icon by loading their URL in an off-screen WebView whose TouchIconChromeClient is
 * given the row id. The public methods all lock the class, so calls from different threads run one
 * at a time.
 */
package com.mx.garralia.navigation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.mx.garralia.AppConfig;
import com.mx.garralia.BrowserDatabase;
import com.mx.garralia.ColumnNames;
import com.mx.garralia.addons.AddonUtils;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.util.BackgroundPainter;
import com.mx.garralia.util.BitmapUtils;
import com.mx.braretro.TaskExecutor;
import com.mx.calnovan.DbStringUtils;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 快拨数据库操作类
 * 
 */
public final class QuickDialDbWrapper
{
    /**
     * 获取所有收藏的快拨
     * 
     * @return
     */
    public synchronized static Cursor getAllQuickDials()
    {
        // Returns an open cursor ordered by position ascending that the caller must close; the
        // default entries at -2 and -1 sort first.
        SQLiteDatabase db = BrowserDatabase.getInstance().getCurrentDatabase();
        Cursor c = db.query("mxquickdial", ColumnNames.SITE_PROJECTION, null, null, null, null,
                "position ASC");

        return c;
    }

    /**
     * 插入一条快拨记录
     * 
     * @param title
     * @param url
     * @param iconUrl
     * @param icon
     * @return
     */
    public synchronized static long insertQuickDial(String title, String url, String iconUrl, byte[] icon, int source,
            int position)
    {
        // -1 signals failure, the same value SQLiteDatabase.insert returns when it fails.
        long ret = -1;
        SQLiteDatabase db = BrowserDatabase.getInstance().getCurrentDatabase();

        try
        {
            db.beginTransaction();
            // Makes room first: with rows at 0, 1, 2 and position 1 they become 0, 2, 3, and the
            // new row takes 1.
            db.execSQL("UPDATE mxquickdial SET position=position+1 WHERE position>=" + position);
            ContentValues values = new ContentValues();
            // Text values are trimmed when not null and then converted by
            // DbStringUtils.toDbString.
            values.put("title", DbStringUtils.toDbString(title != null ? title.trim() : null));
            values.put("url", DbStringUtils.toDbString(url != null ? url.trim() : null));
            values.put("icon_url", DbStringUtils.toDbString(iconUrl != null ? iconUrl.trim() : null));
            values.put("icon", icon);
            values.put("source", source);
            values.put("position", position);

            ret = db.insert("mxquickdial", null, values);
            db.setTransactionSuccessful();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
            ret = -1;
        }
        finally
        {
            db.endTransaction();
        }

        return ret;
    }

    public synchronized static long addQuickDial(Context context, String title, String url)
    {
        long ret = -1;
        // For a duplicate URL only a toast is shown and -1 is returned; nothing is written.
        if (QuickDialDbWrapper.hasQuickDialUrl(url))
        {
            Toast.makeText(context, context.getText(R.string.quick_dial_url_had_exist), Toast.LENGTH_SHORT).show();
        }
        else
        {
            // Appends after the highest position: with only the defaults at -2 and -1 the new row
            // gets 0, so the shift in insertQuickDial moves no rows.
            int position = QuickDialDbWrapper.getMaxPosition();
            ret = QuickDialDbWrapper.insertQuickDial(title, url, null, null, 2, position + 1);
            // The capture locates the row by title, not by the id returned from the insert.
            QuickDialDbWrapper.captureQuickDialThumbnail(context, title, url);
            if (ret != -1)
                Toast.makeText(context, context.getText(R.string.quick_dial_add_success), Toast.LENGTH_SHORT).show();
        }
        return ret;
    }

    public synchronized static long addQuickDialWithIcon(String title, String url, Drawable iconDrawable)
    {
        long ret = -1;
        try
        {
            int position = QuickDialDbWrapper.getMaxPosition();
            // iconDrawable must be a BitmapDrawable; any other Drawable throws ClassCastException,
            // which is caught and leaves -1. Source 6 rows are the ones removeInvalidQuickDials
            // checks against the main-view addons.
            ret = QuickDialDbWrapper.insertQuickDial(title, url, null,
                    (iconDrawable != null ? BackgroundPainter.bitmapToBytes(((BitmapDrawable) iconDrawable).getBitmap()) : null),
                    6, position + 1);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 取得当前快拨URL列表中相应URL的最大位置
     * 
     * @return 位置
     */
    public synchronized static int getMaxPosition()
    {
        SQLiteDatabase db = BrowserDatabase.getInstance().getCurrentDatabase();
        // MAX yields at most one row, read back through the same expression used as its column
        // name.
        Cursor c = db.query("mxquickdial", new String[] { "Max(position)" }, null, null, null, null, null);
        int position = 0;
        if (c.moveToFirst())
        {
            // 返回指定列的索引值
            int positionColumnIndex = c.getColumnIndex("Max(position)");

            position = c.getInt(positionColumnIndex);
        }
        c.close();
        return position;
    }

    /**
     * 取得快拨数量
     * 
     * @return 数量
     */
    public synchronized static int getQuickDialCount()
    {
        SQLiteDatabase db = BrowserDatabase.getInstance().getCurrentDatabase();
        Cursor c = db.query("mxquickdial", new String[] { "Count(_id)" }, null, null, null, null,
                null);
        int count = 0;
        // COUNT always returns one row, so an empty table gives 0.
        if (c.moveToNext())
        {
            // 返回指定列的索引值
            int countColumnIndex = c.getColumnIndex("Count(_id)");

            count = c.getInt(countColumnIndex);
        }
        c.close();
        return count;
    }

    public synchronized static boolean hasQuickDialUrl(String url)
    {
        Cursor c = null;
        boolean isExit;
        try
        {
            // A null or empty URL skips the query and answers false, and so does any query error;
            // the finally block closes the cursor for both the early return and the fall-through.
            if ((url != null) && (!"".equals(url)))
            {
                SQLiteDatabase db = BrowserDatabase.getInstance().getCurrentDatabase();
                c = db.query("mxquickdial", ColumnNames.SITE_PROJECTION, "url =?", new String[] { url },
                        null, null, null);
                isExit = (c.getCount() > 0);
                Log.i("isexit", "url: " + url + " count: " + c.getCount());
                return isExit;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (c != null)
            {
                c.close();
            }
        }
        isExit = false;
        return isExit;
    }

    /**
     * 删除一条快拨记录
     * 
     * @param id
     * @return
     */
    public synchronized static int deleteQuickDial(int id)
    {
        SQLiteDatabase db = BrowserDatabase.getInstance().getCurrentDatabase();

        Cursor c = db.query("mxquickdial", ColumnNames.SITE_PROJECTION, "_id=" + id, null, null, null,
                null);
        // -100 marks "no row with this id", which skips the shift below.
        int position = -100;
        if (c.moveToNext())
        {
            int positionColumn = c.getColumnIndex("position");
            position = c.getInt(positionColumn);
        }

        // The check passes for -1 but not for -2. Example: deleting position 3 from rows 0 to 5
        // turns 4 and 5 into 3 and 4, while deleting the default at -2 shifts nothing.
        if (position >= -1)
            db.execSQL("UPDATE mxquickdial SET position=position-1 WHERE position>=" + position);

        // Returns the number of rows deleted, 0 for an unknown id.
        return db.delete("mxquickdial", "_id = " + id, null);
    }

    public synchronized static int deleteQuickDialByUrl(String url)
    {
        SQLiteDatabase db = BrowserDatabase.getInstance().getCurrentDatabase();
        Cursor c = db.query("mxquickdial", ColumnNames.SITE_PROJECTION, "url=?", new String[] { url },
                null, null, null);
        // Takes the position from the first row with the URL, while the delete removes every row
        // with it; with a single matching row the two agree.
        int position = -100;
        if (c.moveToNext())
        {
            int positionColumn = c.getColumnIndex("position");
            position = c.getInt(positionColumn);
        }

        if (position >= -1)
            db.execSQL("UPDATE mxquickdial SET position=position-1 WHERE position>=" + position);
        return db.delete("mxquickdial", "url = ?", new String[] { url });
    }

    /**
     * 修改一条快拨记录
     * 
     * @param url
     * @param title
     */
    public synchronized static void updateQuickDial(String title, String url, int id)
    {
        // Only title and url change; icon and source are kept, unlike in updateQuickDialUrl.
        SQLiteDatabase db = BrowserDatabase.getInstance().getCurrentDatabase();
        ContentValues values = new ContentValues();
        values.put("title", DbStringUtils.toDbString(title));
        values.put("url", DbStringUtils.toDbString(url));
        db.update("mxquickdial", values, "_id = " + id, null);
    }

    /**
     * Writes each id's ContentValues to the quickdial table, not mxquickdial, using the db it is
     * given.
     */
    private synchronized static void updateQuickDialPositions(SQLiteDatabase db, HashMap ids)
    {
        Iterator it = ids.keySet().iterator();
        while (it.hasNext())
        {
            int id = ((Integer) it.next()).intValue();
            // ids.get(id) autoboxes to Integer, matching the Integer keys put by
            // resetQuickDialPositions.
            ContentValues values = (ContentValues) ids.get(id);
            Log.i("QuickDialDbWrapper", "id: " + id + " position: " + values.getAsInteger("position"));
            db.update("quickdial", values, "_id = " + id, null);
        }
    }

    public synchronized static void updateQuickDialById(ContentValues values, int id)
    {
        SQLiteDatabase db = BrowserDatabase.getInstance().getCurrentDatabase();
        // Writes whatever columns values holds; positions of other rows are not shifted.
        db.update("mxquickdial", values, "_id = " + id, null);
    }

    /**
     * 更新快捷回拨的url,title 转化成用户自定义快捷回拨
     * 
     * @param title
     * @param url
     * @param id
     */
    public synchronized static void updateQuickDialUrl(Context context, String title, String url, int id)
    {
        SQLiteDatabase db = BrowserDatabase.getInstance().getCurrentDatabase();
        ContentValues values = new ContentValues();
        values.put("title", DbStringUtils.toDbString(title));
        values.put("url", DbStringUtils.toDbString(url));
        // Clearing the icon and setting source 2 turns the row into a user entry, for which
        // QuickDialCursorAdapter shows the default image and starts a capture.
        values.put("icon", (byte[]) null);
        values.put("source", 2);
        db.update("mxquickdial", values, "_id = " + id, null);

        // The capture finds the row by title, so it must run after the update above has stored the
        // new title.
        QuickDialDbWrapper.captureQuickDialThumbnail(context, title, url);
    }

    /**
     * 取得本地快拨数量
     * 
     * @return 本地快拨数量
     */
    public synchronized static int getLocalQuickDialCount()
    {
        // Counts rows with source 1; any query error is logged and the count stays 0.
        int localQuickDialCount = 0;
        SQLiteDatabase db = BrowserDatabase.getInstance().getCurrentDatabase();
        String selection = "source = " + 1;
        Cursor c = null;
        try
        {
            c = db.query("mxquickdial", ColumnNames.SITE_PROJECTION, selection, null, null, null, null);
            if (c != null)
            {
                localQuickDialCount = c.getCount();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (c != null)
            {
                c.close();
            }
        }
        return localQuickDialCount;
    }

    private static void captureQuickDialThumbnail(Context context, String title, String url)
    {
        // 在后台WebView中加载该网址，为新快拨获取图标
        if (AppConfig.sdkVersion >= 7)
        {
            try
            {
                SQLiteDatabase db = BrowserDatabase.getInstance().getCurrentDatabase();
                String where = "title = ?";
                // String.valueOf turns a null title into the text "null", so null is never bound
                // as an argument.
                Cursor c = db.query("mxquickdial", new String[] { "_id" }, where,
                        new String[] { String.valueOf(title) }, null, null, null);
                if (c.moveToFirst())
                {
                    int id = c.getInt(c.getColumnIndex("_id"));
                    // Creating a WebView needs a thread allowed to create views; an exception here
                    // is caught and only logged.
                    WebView webView = new WebView(context);
                    UrlLoadingClient urlLoadingClient = new UrlLoadingClient(webView);
                    TouchIconChromeClient toucIconChromeClient = new TouchIconChromeClient(id);
                    webView.setWebViewClient(urlLoadingClient);
                    webView.setWebChromeClient(toucIconChromeClient);
                    webView.loadUrl(url);
                }
                c.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * 移除在插件或外部链接设置里面无法对应得到的快位
     */
    public synchronized static void removeInvalidQuickDials()
    {
        // Deletes each source 6 row whose URL has no main-view addon, going through
        // deleteQuickDial so later positions shift down. That nested call takes the class lock
        // again, which is allowed because Java monitors are reentrant.
        SQLiteDatabase db = BrowserDatabase.getInstance().getCurrentDatabase();
        String where = "source=?";
        Cursor c = db.query("mxquickdial", ColumnNames.SITE_PROJECTION, where, new String[] { "6" }, null,
                null, "position ASC");
        try
        {
            int iUrlIdx = c.getColumnIndexOrThrow("url");
            int iIdIdx = c.getColumnIndexOrThrow("_id");// 数字列索引
            // Rows are processed in position order from the cursor opened before any delete.
            while (c.moveToNext())
            {
                String url = c.getString(iUrlIdx);
                if (AddonUtils.findMainViewAddon(url) == null)
                {
                    int id = c.getInt(iIdIdx);
                    QuickDialDbWrapper.deleteQuickDial(id);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            c.close();
        }
    }

    public synchronized static boolean markQuickDialByUrl(String url)
    {
        boolean isDown = false;
        SQLiteDatabase db = BrowserDatabase.getInstance().getCurrentDatabase();
        String selection = "url=?";
        Cursor c = db.query("mxquickdial", ColumnNames.SITE_PROJECTION, selection, new String[] { url },
                null, null, null);
        if (c.moveToNext())
        {
            isDown = true;
            // Every row with this URL gets its URL as title, no icon and source 6; the result
            // tells whether any row matched.
            ContentValues values = new ContentValues();
            values.put("title", DbStringUtils.toDbString(url));
            values.put("icon", (byte[]) null);
            values.put("source", 6);
            db.update("mxquickdial", values, "url = ?", new String[] { url });
        }
        return isDown;
    }

    public synchronized static void resetQuickDialPositions(SQLiteDatabase db)
    {
        Log.i("QuickDialDbWrapper", "resetQuickDialPositon is working");
        HashMap ids = new HashMap();
        // Renumbers rows of the given db's quickdial table in _id order: ids 4, 9, 12 get
        // positions 0, 1, 2.
        Cursor c = db.query("quickdial", ColumnNames.VISITED_SITE_PROJECTION, null, null, null, null, "_id ASC");
        int position = 0;
        if (c.getCount() != 0)
        {
            int indexId = c.getColumnIndexOrThrow("_id");
            c.moveToFirst();
            while (c.isAfterLast() == false)
            {
                int id = c.getInt(indexId);
                ContentValues values = new ContentValues();
                values.put("position", position);
                ids.put(id, values);
                position++;
                c.moveToNext();
            }
        }
        // All new positions are gathered and the cursor is closed before any update is written.
        c.close();
        updateQuickDialPositions(db, ids);
    }

    public synchronized static void insertDefaultQuickDials(Context context, SQLiteDatabase db)
    {
        // Generate default web nav quick dial
        ContentValues values = new ContentValues();
        // Builds two fixed entries with source 0 at positions -2 and -1, so they sort ahead of
        // entries that addQuickDial appends after the maximum. Both drawables must be
        // BitmapDrawables; they are scaled with BitmapUtils.scaleBitmap and stored as bytes.
        values.put("title", context.getResources().getString(R.string.nav_category_web_title));
        values.put("url", "mx://webnav");
        values.put("icon_url", "mx://webnav");
        values.put("icon", BackgroundPainter.bitmapToBytes(BitmapUtils.scaleBitmap(
                ((BitmapDrawable) context.getResources().getDrawable(R.drawable.qd_web_nav)).getBitmap())));

        values.put("source", 0);
        values.put("position", -1);
        System.out.println("insertDefaultQuickdial...");

        // Generate default app center quick dial
        ContentValues values1 = new ContentValues();
        values1.put("title", context.getResources().getString(R.string.home_add_app_center));

        values1.put("url", "http://apps.example/webapp/");
        values1.put("icon_url", "http://apps.example/webapp/");
        values1.put("icon", BackgroundPainter.bitmapToBytes(BitmapUtils.scaleBitmap(
                ((BitmapDrawable) context.getResources().getDrawable(R.drawable.qd_appcenter_nav)).getBitmap())));

        values1.put("source", 0);
        values1.put("position", -2);

        // insert quick dial
        db.insert("mxquickdial", null, values1);
        db.insert("mxquickdial", null, values);
    }

    public synchronized static void scheduleResetPositions(SQLiteDatabase db)
    {
        // Queues a QuickDialLoadTask for db on TaskExecutor and returns at once; the class lock
        // covers only the queueing.
        TaskExecutor.getInstance().execute(new QuickDialLoadTask(db));
    }

    public synchronized static void updateQuickDialIcon(String url, byte[] bitmap)
    {
        SQLiteDatabase db = BrowserDatabase.getInstance().getCurrentDatabase();
        // Sets the icon on every row with exactly this URL through bound arguments; a URL with no
        // row changes nothing.
        db.execSQL("update mxquickdial set icon=? where url=?", new Object[] { bitmap, url });
    }

    public synchronized static Cursor getRawQuickDials()
    {
        SQLiteDatabase db = BrowserDatabase.getInstance().getCurrentDatabase();
        Cursor c = null;

        try
        {
            // All columns with no ORDER BY, so rows need not come in position order; the caller
            // closes the cursor.
            c = db.rawQuery("select * from mxquickdial", null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // null if the query threw.
        return c;
    }

    public synchronized static Cursor getQuickDialsWithoutIcon()
    {
        SQLiteDatabase db = BrowserDatabase.getInstance().getCurrentDatabase();

        Cursor c = null;
        try
        {
            // Selects rows whose icon is SQL NULL; a zero-length blob is not NULL and is left out,
            // although the adapter treats it as missing. Returns null on a query error.
            c = db.query("mxquickdial", ColumnNames.SITE_PROJECTION, "icon is null", null, null, null,
                    null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return c;
    }
}
