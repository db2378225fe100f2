/*
 * Turns the skin list XML into SkinItem objects: for each start tag named item it reads the title,
 * url, package, iconurl, pkgsize, vcode and vname attributes with an empty namespace and appends a
 * new item to the skin view's items list. Other events and element names are ignored.
 */
package com.mx.garralia.clientviews;

import com.mx.braretro.resource.AbstractXmlHandler;

import org.xmlpull.v1.XmlPullParser;

final class SkinSettingsXmlHandler extends AbstractXmlHandler
{
	private MxSkinSettingsClientView skinView;
	private String packageName;
	private String title;
	private String url;
	private String iconUrl;
	private String pkgSize;
	private String versionCode;
	private String versionName;
	
	protected SkinSettingsXmlHandler(MxSkinSettingsClientView sender)
	{
		this.title = "";
		this.url = "";
		this.packageName = "";
		this.versionName = "";
		this.versionCode = "";
		this.iconUrl = "";
		this.pkgSize = "";
		this.skinView = sender;
	}
	
	@Override
	public final void onEvent(XmlPullParser paramXmlPullParser, int paramInt)
	{
		SkinItem skinItem;
		// Event 2 is XmlPullParser.START_TAG, so attributes are read once for each opening item
		// tag.
		if(paramInt != 2) {
			return;
		}
		if(!paramXmlPullParser.getName().equals("item"))
			return;
		
		// A missing attribute comes back from getAttributeValue as null and is stored that way,
		// replacing the empty default set in the constructor.
		this.title = paramXmlPullParser.getAttributeValue("", "title");
		this.url = paramXmlPullParser.getAttributeValue("", "url");
		this.packageName = paramXmlPullParser.getAttributeValue("", "package");
		this.iconUrl = paramXmlPullParser.getAttributeValue("", "iconurl");
		this.pkgSize = paramXmlPullParser.getAttributeValue("", "pkgsize");
		this.versionCode = paramXmlPullParser.getAttributeValue("", "vcode");
		this.versionName = paramXmlPullParser.getAttributeValue("", "vname");
		// vcode must parse as a decimal int; a missing or non-numeric value leaves the version
		// code at -1, and the item is still added.
		int vCode = -1;
		try {
			vCode = Integer.valueOf(this.versionCode);
		} catch(Exception exp) {
			exp.printStackTrace();
		}
		skinItem = new SkinItem(this.skinView, this.title, this.packageName, this.url, this.iconUrl, this.pkgSize, this.versionName, vCode);
		this.skinView.items.add(skinItem);
		return;
	}
}
