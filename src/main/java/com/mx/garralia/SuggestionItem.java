/*
 * One autocomplete row with title, url, text, a highlight keyword and an icon. The two with
 * methods keep only one of bitmap or resource id set and ignore null or 0.
 */
package com.mx.garralia;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;

public final class SuggestionItem extends SuggestionBase {

	public String title;
	public String url;
	public String text;
	public String keyword;
	/**
	 * Held weakly, so the bitmap can be reclaimed once nothing else refers to it.
	 */
	public WeakReference icon = null;
	public int iconResourceId = 0;

	public final SuggestionItem withIcon(Bitmap bitmap) {
		if (bitmap != null) {
			this.icon = new WeakReference(bitmap);
			this.iconResourceId = 0;
		}
		return this;
	}

	public final SuggestionItem withIconResource(int resourceId) {
		if (resourceId != 0) {
			this.iconResourceId = resourceId;
			this.icon = null;
		}
		return this;
	}

	@Override
	public final boolean equals(Object o) {
		boolean result = false;
		if (o == null) {
			result = false;
		} else if (o instanceof SuggestionItem) {
			// Items match by url ignoring case, so "ABC" equals "abc"; an item with a null url
			// equals nothing.
			result = url != null && url.equalsIgnoreCase(((SuggestionItem) o).url);
		} else {
			return false;
		}
		return result;
	}
}
