/*
 * A background task that fetches icons for quick-dial rows and stores them. For each id and icon
 * URL pair, it loads the drawable, scales and serialises the bitmap, and writes it to that row's
 * icon column in mxquickdial. After each write it calls onFinished on every registered
 * NavFinishedListener. Pairs whose drawable comes back null are skipped without any notification.
 */
package com.mx.garralia.navigation;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;

import com.mx.garralia.BrowserDatabase;
import com.mx.garralia.util.BackgroundPainter;
import com.mx.garralia.util.BitmapUtils;
import com.mx.braretro.MxAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * <h1>快速拨号icons更新线程类</h1>
 */
public final class QuickDialIconUpdater extends MxAsyncTask {

	/**
	 * Replaced by the constructor's list; the clear there only ever sees this initial empty list.
	 */
	private ArrayList items = new ArrayList();
	private Handler handler2 = null;
	private HashMap observers = null;

	
	public QuickDialIconUpdater(HashMap observers,ArrayList items) {
		super(null, 8388626);
		this.observers = observers;
		if(this.items.size()>0)
			this.items.clear();
		this.items = items;
	}

	@Override
	protected final void doInBackground() {
		int size = items.size();
		if (size > 0) {
			SQLiteDatabase db = BrowserDatabase.getInstance().getCurrentDatabase();
			for (int i = 0; i < size; i++) {
				long id = ((IdUrlPair) items.get(i)).id;
				
				// The loaded drawable is cast to BitmapDrawable so its bitmap can be scaled and
				// serialised.
				BitmapDrawable drawable = (BitmapDrawable) BackgroundPainter.loadDrawable(
						((IdUrlPair) items.get(i)).iconUrl);
				if (drawable != null) {
					byte[] iconData = BackgroundPainter.bitmapToBytes(BitmapUtils.scaleBitmap(drawable.getBitmap()));

					ContentValues values = new ContentValues();
					values.put("icon", iconData);
					db.update("mxquickdial", values,
							"_id = '" + id + "'",
							null);
					// Listeners are notified after each stored icon, not once at the end, and from
					// this background thread. With three icons loaded, each listener is called
					// three times.
					for (String key : (Set<String>) observers.keySet()) {
						((NavFinishedListener) observers.get(key)).onFinished();
					}
				}
			}
		}
	}
}
