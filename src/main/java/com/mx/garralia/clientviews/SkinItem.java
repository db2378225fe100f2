/*
 * Describes one downloadable skin: title, package name, download and icon URLs, size and version,
 * plus selected and pinned flags. An item is built empty, copied from another item, or built from
 * the skin list XML attributes. Two items count as equal when their package names match.
 */
package com.mx.garralia.clientviews;

final class SkinItem 
{
	private MxSkinSettingsClientView skinView;
	boolean selected;
	String title;
	String packageName;
	String url;
	String iconUrl;
	String pkgSize;
	String versionName;
	int versionCode;
	boolean pinned;
	
	//build empty item
	public SkinItem(MxSkinSettingsClientView sender)
	{
		skinView = sender;
		selected = false;
		pinned = false;
	}
	
	//copy constructor
	public SkinItem(MxSkinSettingsClientView sender, SkinItem copy)
	{
		// Every field, including selected and pinned, is taken from the source; only the skin view
		// reference comes from the new sender.
		skinView = sender;
		selected = false;
		pinned = false;
		title = copy.title;
		packageName = copy.packageName;
		url = copy.url;
		iconUrl = copy.iconUrl;
		pkgSize = copy.pkgSize;
		versionName = copy.versionName;
		versionCode = copy.versionCode;
		pinned = copy.pinned;
		selected = copy.selected;
	}
	
	//build item from xml
	public SkinItem(MxSkinSettingsClientView sender, String title, String pkg, String url, String iconUrl, String pkgSize, String versionName, int versionCode)
	{
		skinView = sender;
		selected = false;
		pinned = false;
		this.title = title;
		this.packageName = pkg;
		this.url = url;
		this.iconUrl = iconUrl;
		this.pkgSize = pkgSize;
		this.versionName = versionName;
		this.versionCode = versionCode;
	}
	
	/**
	 * Equality uses only packageName, so list lookups such as contains or remove match items by
	 * package even when other fields differ.
	 */
	@Override
	public boolean equals(Object object)
	{
		SkinItem skinItem = (SkinItem)object;
		return skinItem.packageName.equals(packageName);
	}
}
