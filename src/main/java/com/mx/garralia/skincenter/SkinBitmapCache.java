/*
 * Caches skin icons for MxSkinStoreClientView in a list of IconEntry objects keyed by skin name.
 * Missing or collected icons are reloaded through MxSkinStoreClientView.skinIcon. Unlike the
 * official cache, callers can also add bitmaps directly with putBitmap.
 */
package com.mx.garralia.skincenter;

import android.graphics.Bitmap;

import com.mx.garralia.clientviews.IconEntry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * contain cache logic
 */
final class SkinBitmapCache {

	private ArrayList<IconEntry> bitmapEntries;
	
	private MxSkinStoreClientView storeView;

	public SkinBitmapCache(MxSkinStoreClientView ssv) {
		storeView = ssv;
		bitmapEntries = new ArrayList<IconEntry>();
	}

	public final Bitmap getBitmap(String name) {
		for (IconEntry bitmapEntry : bitmapEntries) {
			if (bitmapEntry.skinName.equals(name)) {
				Bitmap bitmap = bitmapEntry.getBitmap();
				if (bitmap == null) {
					bitmap = MxSkinStoreClientView.skinIcon(storeView, name);
					// The reloaded bitmap is stored back into the same entry through a new
					// WeakReference, keeping one entry per name on this path.
					bitmapEntry.bitmapRef = new WeakReference<Bitmap>(bitmap);
					bitmap = bitmapEntry.getBitmap();
				}
				return bitmap;
			}
		}
		Bitmap bitmap = MxSkinStoreClientView.skinIcon(storeView, name);
		if (bitmap != null) {
			putBitmap(name, bitmap);
		}
		return bitmap;
	}

	/**
	 * Appends without checking for the name; getBitmap returns the first entry whose name matches.
	 */
	public final void putBitmap(String name, Bitmap bitmap) {
		IconEntry wrapper = new IconEntry(
				storeView, name, bitmap);
		bitmapEntries.add(wrapper);
	}

}
