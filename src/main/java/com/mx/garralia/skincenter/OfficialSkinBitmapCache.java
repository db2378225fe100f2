/*
 * Caches skin icons by name for OfficialSkinViewWrapper, keeping IconEntry objects in a list that
 * is searched in order. On a miss, or when an entry's bitmap has been collected, the icon is
 * loaded again through OfficialSkinViewWrapper.skinIcon.
 */
package com.mx.garralia.skincenter;

import android.graphics.Bitmap;

import com.mx.garralia.clientviews.IconEntry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

final class OfficialSkinBitmapCache {

	private ArrayList<IconEntry> bitmapEntries;
	
	private OfficialSkinViewWrapper skinWrapper;
	
	public OfficialSkinBitmapCache(OfficialSkinViewWrapper sw) {
		skinWrapper = sw;
		bitmapEntries = new ArrayList<IconEntry>();
	}

	public final Bitmap getBitmap(String name) {
		for (IconEntry bitmapEntry : bitmapEntries) {
			if (bitmapEntry.skinName.equals(name)) {
				Bitmap bitmap = bitmapEntry.getBitmap();
				if (bitmap == null) {
					bitmap = OfficialSkinViewWrapper.skinIcon(skinWrapper, name);
					// The reloaded bitmap goes into the existing entry through a new
					// WeakReference, so a name never gets a second entry on this path.
					bitmapEntry.bitmapRef = new WeakReference<Bitmap>(bitmap);
					bitmap = bitmapEntry.getBitmap();
				}
				return bitmap;
			}
		}
		Bitmap bitmap = OfficialSkinViewWrapper.skinIcon(skinWrapper, name);
		// Null icons are not cached, so the next call for that name tries to load it again.
		if (bitmap != null) {
			IconEntry wrapper = new IconEntry(
					skinWrapper, name, bitmap);
			bitmapEntries.add(wrapper);
		}
		return bitmap;
	}
}
