/*
 * Finds app icon entries by package name, and on a miss starts a background AppIconLoadTask whose
 * handler later refreshes the owning view's list adapter.
 */
package com.mx.garralia.clientviews;

import com.mx.braretro.TaskExecutor;

import java.util.HashMap;

public final class ImageRequestCache {
	HashMap cache;
	final DesktopAPPClientView view;
	
	public ImageRequestCache(DesktopAPPClientView view) {
		this.view = view;
		cache = new HashMap();
	}

	/**
	 * Returns the cached entry when present and non-null; otherwise returns null at once and
	 * schedules a load, so the caller shows a placeholder and waits for the list refresh. Each
	 * miss schedules its own task.
	 */
	public final AppEntry loadIcon(int pos, String packageName) {
		if (cache.containsKey(packageName)) {
			AppEntry ie = (AppEntry)cache.get(packageName);
			if (ie != null) {
				return ie;
			}
		}
		
		ListRefreshHandler handler = new ListRefreshHandler(this);
		TaskExecutor.getInstance().execute(new AppIconLoadTask(this, handler, pos, packageName, handler));
		return null;
	}
}
