/*
 * Launches the app behind a tapped desktop grid cell by building an ACTION_MAIN intent aimed at
 * that app's activity component.
 */
package com.mx.garralia.clientviews;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;

final class DesktopAppClickListener implements AdapterView.OnItemClickListener
{
	private DesktopAPPClientView desktopView;
	
	DesktopAppClickListener(DesktopAPPClientView sender)
	{
		this.desktopView = sender;
	}
	
	@Override
	public final void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
	{
		ResolveInfo appinfo = (ResolveInfo)desktopView.apps.get(arg2);
		Intent appItent = new Intent(Intent.ACTION_MAIN);
		// The explicit component built from the ResolveInfo's package and activity names makes the
		// intent start exactly that activity instead of resolving by action.
		appItent.setComponent(new ComponentName(appinfo.activityInfo.packageName, appinfo.activityInfo.name));
		// A launch failure is caught and printed, so a tap on an app that cannot start does not
		// crash the view.
		try
		{
			this.desktopView.context.startActivity(appItent);
		}
		catch (Exception exp)
		{
			exp.printStackTrace();
		}
	}
}
