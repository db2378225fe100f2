package com.mx.garralia.skincenter;

/**
 * One skin of the skin center: an installed skin package or a skin offered by the skin store.
 */
final class SkinItem {
	String name;
	String packageName;
	int versionCode;
	String versionName;
	/** Version name the store gives for the package; part of the downloaded file's name. */
	String version;
	boolean downloading;
	/** An installed official skin has a newer version. */
	boolean hasUpdate;
	/** "pkg://<package>" for an installed skin's icon, or "local://<path>". */
	String iconUri;
	/**
	 * A remote address, unlike iconUri, which names an installed package or a local file.
	 */
	String iconUrl;
	String downloadUrl;
	/** Store: the package is not installed, or the store has a newer version. */
	boolean needDownload;
	/** Store: the installed package is older than the store's. */
	boolean isNew;
	String linkUrl;
	String detailUrl;
}
