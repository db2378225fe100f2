package com.mx.garralia.skincenter;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

final class OfficialSkinBitmapCache {

	private ArrayList<OfficialBitmapCacheEntry> bitmapEntries;
	
	private OfficialSkinViewWrapper skinWrapper;
	
	public OfficialSkinBitmapCache(OfficialSkinViewWrapper sw) {
		skinWrapper = sw;
		bitmapEntries = new ArrayList<OfficialBitmapCacheEntry>();
	}

	/**
	 * Same weak-ref scheme as the store cache; a bitmap is reloaded when collected, and null
	 * results are never stored.
	 */
	public final Bitmap getBitmap(String name) {
		for (OfficialBitmapCacheEntry bitmapEntry : bitmapEntries) {
			if (bitmapEntry.name.equals(name)) {
				Bitmap bitmap = bitmapEntry.getBitmap();
				if (bitmap == null) {
					bitmap = OfficialSkinViewWrapper.access$1200(skinWrapper, name);
					bitmapEntry.bitmapRef = new WeakReference<Bitmap>(bitmap);
					bitmap = bitmapEntry.getBitmap();
				}
				return bitmap;
			}
		}
		Bitmap bitmap = OfficialSkinViewWrapper.access$1200(skinWrapper, name);
		if (bitmap != null) {
			OfficialBitmapCacheEntry wrapper = new OfficialBitmapCacheEntry(
					skinWrapper, name, bitmap);
			bitmapEntries.add(wrapper);
		}
		return bitmap;
	}
}
