/*
 * Background job that fetches the preview icon of each queued skin item. Items must be added with
 * addItem before the task runs. For each icon that loads, the bitmap goes into the view's bitmap
 * cache under the package name, is saved as a PNG in the skin directory, and message 1 is sent to
 * the task's handler.
 */
package com.mx.garralia.clientviews;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.mx.garralia.AppConfig;
import com.mx.garralia.util.BackgroundPainter;
import com.mx.garralia.util.BitmapUtils;
import com.mx.braretro.MxAsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

final class SkinImageDownloadTask extends MxAsyncTask
{
	private MxSkinSettingsClientView skinView;
	private ArrayList items = new ArrayList();
	
	public SkinImageDownloadTask(MxSkinSettingsClientView sender, Handler handler)
	{
		super(handler, 0x00800013);
		this.skinView = sender;
	}
	
	@Override
	protected final void doInBackground()
	{
		SkinItem item;
		Drawable drawable;
		Bitmap bitmap;
		Iterator localIterator = this.items.iterator();
		while(localIterator.hasNext())
		{	
			item = (SkinItem)localIterator.next();
			drawable = BackgroundPainter.loadDrawable(item.iconUrl);
			// A failed load is skipped, so the handler gets no message for that item.
			if(drawable == null)
				continue;
			
			bitmap = BitmapUtils.toBitmap(drawable);
			skinView.bitmapCache.put(item.packageName, bitmap);			
			// The file name comes from the item's package name: for package a.b the path is the
			// skin directory followed by a.b.png.
			File skinFile = new File(AppConfig.skinDir + item.packageName + ".png");
			// The PNG is saved only when the resolved file stays under the skin directory, so a
			// package name with ../ segments cannot write elsewhere; the cache entry is added
			// either way.
			if(isInsideDir(new File(AppConfig.skinDir), skinFile))
				BackgroundPainter.saveBitmap(bitmap, skinFile.getPath());
			// One message is sent per loaded icon, not one when the whole batch ends.
			Message msg = this.handler.obtainMessage();
			msg.what = 1;
			this.handler.sendMessage(msg);
		}
	}
	
	public final void addItem(SkinItem item)
	{
		this.items.add(item);
	}
	
	private static boolean isInsideDir(File dir, File file)
	{
		try
		{
			// Adding the separator stops a sibling such as skins2 from matching a base of skins;
			// any IOException while resolving paths counts as outside.
			String base = dir.getCanonicalPath();
			if(!base.endsWith(File.separator))
				base = base + File.separator;
			return file.getCanonicalPath().startsWith(base);
		}
		catch(IOException exp)
		{
			return false;
		}
	}
}
