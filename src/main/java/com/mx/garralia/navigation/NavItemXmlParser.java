/*
 * Builds NavItem objects from pull-parser events and appends to the manager's quickDialList each
 * one the running app and platform support. A start tag named item creates a fresh NavItem from
 * its attributes, and the matching end tag decides whether to keep it. currentItem carries the
 * item between those two events, so each item's start tag must arrive before its end tag.
 */
package com.mx.garralia.navigation;

import android.text.TextUtils;

import com.mx.garralia.AppConfig;
import com.mx.braretro.resource.AbstractXmlHandler;

import org.xmlpull.v1.XmlPullParser;

/**
 * XML配置的Quick Dial的解析处理器
 * 
 */
final class NavItemXmlParser extends AbstractXmlHandler
{

	protected NavItemXmlParser(QuickDialManager neighbor)
	{
		target = neighbor;
	}

	@Override
	public final void onEvent(XmlPullParser parser, int type)
	{
		// Event codes 2 and 3 are XmlPullParser.START_TAG and END_TAG.
		if(type == 2)
		{
			if(parser.getName().equals("item"))
			{
				currentItem = new NavItem();
				currentItem.title = parser.getAttributeValue("", "title");
				currentItem.url = parser.getAttributeValue("", "url");
				currentItem.iconUrl = parser.getAttributeValue("", "iconurl");
				String strSupportFrom = parser.getAttributeValue("", "support_from");
				String strSupportSdk = parser.getAttributeValue("", "support_sdk");
				// A missing or empty support attribute becomes "0", meaning no minimum; a
				// non-numeric value makes parseInt throw NumberFormatException.
				strSupportFrom = TextUtils.isEmpty(strSupportFrom) ? "0" : strSupportFrom;
				strSupportSdk = TextUtils.isEmpty(strSupportSdk) ? "0" : strSupportSdk;
				currentItem.supportFrom = Integer.parseInt(strSupportFrom);
				currentItem.supportSdk = Integer.parseInt(strSupportSdk);
			}
		}
		else if(type == 3)
		{
			if(parser.getName().equalsIgnoreCase("item"))
			{
				// Example: support_from="120" with versionCode 118 gives 120 <= 118 false, so the
				// item is parsed but never added.
				if((currentItem.supportFrom <= AppConfig.versionCode) && (currentItem.supportSdk <= AppConfig.sdkVersion))
				{
					String title = "doParse: title: " + currentItem.title;
					target.quickDialList.add(currentItem);
				}
			}
		}
	}

	private NavItem currentItem;
	private QuickDialManager target;
}
