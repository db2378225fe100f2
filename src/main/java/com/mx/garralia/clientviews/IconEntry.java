package com.mx.garralia.clientviews;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;

/**
 * Holds the bitmap weakly, so getBitmap can return null once memory is reclaimed.
 */
final class IconEntry {
	WeakReference bitmapRef;
	public String skinName;
	private MxSkinSettingsClientView settingsView;

	public IconEntry(MxSkinSettingsClientView csv, String skinName, Bitmap bm) {
		this.settingsView = csv;
		this.skinName = skinName;
		bitmapRef = new WeakReference(bm);
	}

	public final Bitmap getBitmap() {
		return (Bitmap) this.bitmapRef.get();
	}
}
