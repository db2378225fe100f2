package com.mx.garralia.skincenter;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * contain cache logic
 */
final class SkinBitmapCache {

	private ArrayList<BitmapCacheEntry> bitmapEntries;
	
	private MxSkinStoreClientView storeView;

	public SkinBitmapCache(MxSkinStoreClientView ssv) {
		storeView = ssv;
		bitmapEntries = new ArrayList<BitmapCacheEntry>();
	}

	/**
	 * A linear scan, keyed by package name. Entries hold weak refs, so a collected bitmap is
	 * reloaded into the same entry.
	 */
	public final Bitmap getBitmap(String name) {
		for (BitmapCacheEntry bitmapEntry : bitmapEntries) {
			if (bitmapEntry.name.equals(name)) {
				Bitmap bitmap = bitmapEntry.getBitmap();
				if (bitmap == null) {
					bitmap = MxSkinStoreClientView.access$1200(storeView, name);
					bitmapEntry.bitmapRef = new WeakReference<Bitmap>(bitmap);
					bitmap = bitmapEntry.getBitmap();
				}
				return bitmap;
			}
		}
		// Failed loads are not cached, so they are retried on the next call.
		Bitmap bitmap = MxSkinStoreClientView.access$1200(storeView, name);
		if (bitmap != null) {
			putBitmap(name, bitmap);
		}
		return bitmap;
	}

	public final void putBitmap(String name, Bitmap bitmap) {
		BitmapCacheEntry wrapper = new BitmapCacheEntry(
				storeView, name, bitmap);
		bitmapEntries.add(wrapper);
	}

}
