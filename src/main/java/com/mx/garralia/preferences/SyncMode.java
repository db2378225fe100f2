package com.mx.garralia.preferences;

/**
 * Favourites sync choices; stored under "sync_type" as the enum names (see pref_sync_values).
 */
public enum SyncMode
{
	/**
	 * The constant names are stored values. Renaming one makes valueOf throw for settings saved
	 * under the old name.
	 */
	Manual,

	Auto_WIFI;
}
