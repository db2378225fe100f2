/*
 * Holds the label and icon resolved for one launchable app, stored in the desktop icon cache.
 */
package com.mx.garralia.clientviews;

import android.graphics.drawable.Drawable;

final class AppEntry
{
	public Drawable icon;
	public String title;
	
	private DesktopAPPClientView view;

	AppEntry(DesktopAPPClientView sender)
	{
		this.view = sender;
	}
}
