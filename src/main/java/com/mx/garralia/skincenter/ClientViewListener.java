/*
 * Static helpers read and write string values in the private "skin" preferences file;
 * setPreference uses commit, so the value is written before it returns.
 */
package com.mx.garralia.skincenter;

import android.content.Context;
import android.content.SharedPreferences;

import com.mx.garralia.preferences.BrowserPreferences;

/**
 * The skin settings, kept in the "skin" preferences that SkinManager reads.
 */
public final class ClientViewListener {

	public static String getPreference(Context context, String key, String defValue) {
		return context.getSharedPreferences("skin", Context.MODE_PRIVATE).getString(key, defValue);
	}

	public static void setPreference(Context context, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences("skin", Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * The skin is locked while night mode paints the windows in its own colours.
	 */
	public static boolean isLocked(Context context) {
		// The context is not used; the answer comes only from the shared browser preferences.
		return BrowserPreferences.getInstance().nightModeEnabled;
	}
}
