/*
 * Adapts quick-dial rows from a Cursor into MxHomeView$QuickDialItem views, with one extra
 * trailing item used as the add button. The constructor resolves column indexes and thumbnail
 * sizes once. newView builds a bare item, and bindView fills it from the current row, decoding the
 * icon blob and caching the Bitmap by row id. Rows with no icon and source 2 start a thumbnail
 * capture through homeView's thumbnailLoader, handing the shared bitmapCache to an IconSaveTask.
 */
package com.mx.garralia.navigation;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;

import com.mx.garralia.free.mx200000008316.R;

import java.util.HashMap;

/**
 * 快拨适配器
 * 
 */
public final class QuickDialCursorAdapter extends CursorAdapter
{
    final MxHomeView homeView;

    /**
     * Raw map from row _id (boxed Integer) to decoded Bitmap, filled by bindView and passed to
     * every IconSaveTask it creates.
     */
    HashMap            bitmapCache;
    /**
     * Column indexes are taken once from the constructor's cursor and reused for every row, so any
     * cursor bound later needs the same column layout.
     */
    private int        titleColumn;
    private int        urlColumn;
    private int        idColumn;
    private int        iconColumn;
    private int        sourceColumn;
    private int        positionColumn;

    /**
     * Thumbnail sizes in pixels from dimension resources; the plugin pair replaces the normal pair
     * for source 6 rows.
     */
    private int thumbWidth;
    private int thumbHeight;
    private int pluginThumbWidth;
    private int pluginThumbHeight;

    @Override
    public int getCount()
    {
        // 末尾多出一项“添加”按钮
        return super.getCount() + 1;
    }

    @Override
    public View getView(int pos, View inView, ViewGroup parent)
    {
    	View quickDialView = null;
        // Example: 5 rows give getCount() 6, so pos 5 builds the add tile, while pos 0 to 4 go to
        // CursorAdapter, which moves the cursor and calls newView and bindView. An empty cursor
        // still yields the add tile at pos 0.
        if (pos == getCount() - 1)
        {
            // The add tile is always built new and ignores inView; id -1 sets it apart from real
            // rows, which carry their database _id.
            MxHomeView$QuickDialItem tempView = new MxHomeView$QuickDialItem(homeView, homeView.getContext());
            tempView.thumbnail.setImageResource(R.drawable.qd_icon_add);
            tempView.title.setText(R.string.bp_add_item);
            tempView.id = -1;
            quickDialView = tempView;
        }
        else
        {
        	quickDialView = super.getView(pos, inView, parent);
        }
        return quickDialView;
    }

    /**
     * 
     * @param context
     * @param c
     */
    public QuickDialCursorAdapter(MxHomeView view, Context context, Cursor c)
    {
        super(context, c);

        homeView = view;
        thumbWidth = homeView.getResources().getDimensionPixelSize(R.dimen.quick_dial_thumail_width);
        thumbHeight = homeView.getResources().getDimensionPixelSize(R.dimen.quick_dial_thumail_height);
        pluginThumbWidth = homeView.getResources().getDimensionPixelSize(R.dimen.quick_dial_thumail_plugin_width);
        pluginThumbHeight = homeView.getResources().getDimensionPixelSize(R.dimen.quick_dial_thumail_plugin_height);

        bitmapCache = new HashMap();
        // getColumnIndexOrThrow makes construction fail with IllegalArgumentException if the
        // cursor lacks any of these six columns.
        urlColumn = c.getColumnIndexOrThrow("url");
        idColumn = c.getColumnIndexOrThrow("_id");
        iconColumn = c.getColumnIndexOrThrow("icon");
        titleColumn = c.getColumnIndexOrThrow("title");
        positionColumn = c.getColumnIndexOrThrow("position");
        sourceColumn = c.getColumnIndexOrThrow("source");

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        // Returns an unbound item; all styling and data are applied in bindView, so recycled views
        // are reset on each bind.
        return new MxHomeView$QuickDialItem(homeView, homeView.getContext());
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        // 取出控件
        MxHomeView$QuickDialItem mItem = (MxHomeView$QuickDialItem)view;
        // Background, window icon and thumbnail size are reset on every bind because views are
        // recycled; without this, a view reused after a plugin row would keep the hidden icon and
        // plugin size.
        mItem.setBackgroundResource(R.drawable.qd_item_bg);
        mItem.windowIcon.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)mItem.thumbnail.getLayoutParams();
        lp.width = thumbWidth;
        lp.height = thumbHeight;
        int index = cursor.getPosition();
        // Only a cursor on a valid row is read; otherwise the view keeps just the reset styling.
        if (index < cursor.getCount())
        {
            cursor.moveToPosition(index);// 很重要
            String url = cursor.getString(urlColumn);
            int id = cursor.getInt(idColumn);
            byte iconfile[] = cursor.getBlob(iconColumn);
            int position = cursor.getInt(positionColumn);
            int source = homeView.cursor.getInt(sourceColumn);
            mItem.title.setText(cursor.getString(titleColumn));

            mItem.url = url;
            mItem.id = id;
            mItem.position = position;
            mItem.source = source;
            // 对插件类没有小图标
            if (source == 6)
            {
                mItem.windowIcon.setVisibility(View.GONE);
                // Plugin rows swap in the plugin thumbnail dimensions on the same layout params
                // object.
                lp.width = pluginThumbWidth;
                lp.height = pluginThumbHeight;
            }
            if ((iconfile != null) && (iconfile.length != 0))
            {
                try
                {
                    // A cached Bitmap for the id wins over the blob, so the blob is decoded only
                    // on the first bind of each id.
                    if (bitmapCache.get(id) != null)
                    {
                        mItem.thumbnail.setImageBitmap((Bitmap)bitmapCache.get(id));
                    }
                    else
                    {
                        Bitmap icon = BitmapFactory.decodeByteArray(iconfile, 0, iconfile.length);
                        if (icon != null)
                            mItem.thumbnail.setImageBitmap(icon);
                        // The result is stored even when decodeByteArray returns null; get then
                        // returns null again, so the next bind decodes the blob once more.
                        bitmapCache.put(id, icon);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // Any error while decoding or caching falls back to the default icon.
                    mItem.thumbnail.setImageResource(R.drawable.qd_icon_default);
                }
            }
            else
            {
                mItem.thumbnail.setImageResource(R.drawable.qd_icon_default);
                // Source 2 is the value QuickDialDbWrapper.addQuickDial and updateQuickDialUrl
                // write for user entries; while such a row has no icon, each bind starts another
                // capture with the row id and the shared cache.
                if (source == 2)
                {
                    String title = cursor.getString(titleColumn);
                    String temp = "bindview:  title: " + title;
                    IconSaveTask iconTask = new IconSaveTask(homeView, mItem.id, bitmapCache);
                    homeView.thumbnailLoader.captureThumbnail(homeView.getContext(), url, iconTask);
                }
            }
            // setLayoutParams makes the thumbnail request layout with the width and height chosen
            // above, normal or plugin.
            mItem.thumbnail.setLayoutParams(lp);
        }
    }
}
