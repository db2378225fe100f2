/*
 * Pairs a skin name with a bitmap held through a weak reference, so the bitmap can be
 * garbage-collected while the entry itself stays alive.
 */
package com.mx.garralia.clientviews;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;

public final class IconEntry {
	public WeakReference bitmapRef;
	public String skinName;
	private Object settingsView;

	public IconEntry(Object csv, String skinName, Bitmap bm) {
		this.settingsView = csv;
		this.skinName = skinName;
		bitmapRef = new WeakReference(bm);
	}

	/**
	 * Returns null once the bitmap has been collected.
	 */
	public final Bitmap getBitmap() {
		return (Bitmap) this.bitmapRef.get();
	}
}
