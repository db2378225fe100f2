/*
 * Background job that resolves the label and icon of one app in the desktop grid and stores them
 * in the shared icon cache. It reads the ResolveInfo at the stored position from the desktop
 * view's app list, fills a new AppEntry, puts it under the given key and then sends an empty
 * message 0 to the UI handler.
 */
package com.mx.garralia.clientviews;

import android.content.pm.ResolveInfo;
import android.os.Handler;

import com.mx.braretro.MxAsyncTask;

final class AppIconLoadTask extends MxAsyncTask
{
	private ImageRequestCache iconCache;
	private int position;
	private String packageKey;
	private Handler resultHandler;
	
	AppIconLoadTask(ImageRequestCache requestor, Handler loop, int pos, String key, Handler uiHandler)
	{
		super(loop, 0x0080001F);
		this.iconCache = requestor;
		this.position = pos;
		this.packageKey = key;
		this.resultHandler =  uiHandler;
	}
	
	@Override
	protected final void doInBackground()
	{
		ResolveInfo appinfo = (ResolveInfo)this.iconCache.view.apps.get(this.position);
		AppEntry dto = new AppEntry(this.iconCache.view);
		dto.title = appinfo.activityInfo.loadLabel(this.iconCache.view.getContext().getPackageManager()).toString();
		dto.icon = appinfo.activityInfo.loadIcon(this.iconCache.view.getContext().getPackageManager());
		// The entry is stored under the key given by the caller; the grid adapter passes the
		// activity name, so its later getView calls for that app find this entry.
		this.iconCache.cache.put(this.packageKey, dto);
		resultHandler.sendEmptyMessage(0);
	}
}
