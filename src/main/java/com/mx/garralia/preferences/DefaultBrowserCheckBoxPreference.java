/*
 * Checkbox that can switch default-browser status off directly but can only ask the system to
 * switch it on. When this app is already the default with state 0 or 1, a click toggles the box
 * and clears this package's preferred activities; otherwise it opens the system chooser for a
 * browsable link and shows a tip, leaving the box unchanged.
 */
package com.mx.garralia.preferences;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.widget.Toast;

import com.mx.garralia.util.BackgroundPainter;
import com.mx.garralia.free.mx200000008316.R;

public class DefaultBrowserCheckBoxPreference extends CheckBoxPreference
{
	private Context context;
	
	public DefaultBrowserCheckBoxPreference(Context context)
	{
		super(context);
		this.context = context;
	}

	public DefaultBrowserCheckBoxPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}
	
	@Override
	protected void onClick()
	{
		if (BackgroundPainter.isDefaultBrowser(context)
				&& (BackgroundPainter.getDefaultBrowserState(context) == 1
				|| BackgroundPainter.getDefaultBrowserState(context) == 0))
		{
			super.onClick();
			context.getPackageManager().clearPackagePreferredActivities(context.getPackageName());
		}
		else
		{
			if (!BackgroundPainter.isDefaultBrowser(context) || BackgroundPainter.getDefaultBrowserState(context) <= 1)
			{
				BackgroundPainter.getDefaultBrowserState(context);
			}
			Intent i = new Intent();
			 i.setAction(Intent.ACTION_VIEW);
			 i.addCategory(Intent.CATEGORY_BROWSABLE);
			 i.setData(Uri.parse(context.getResources().getString(R.string.default_browser_goto_url)));
			 // Targeting the platform resolver activity forces the chooser to appear, where the
			 // user can pick this browser and mark it to be always used.
			 i.setComponent(new ComponentName("android", "com.android.internal.app.ResolverActivity"));
			 context.startActivity(i);
			 Toast.makeText(context, R.string.set_defualt_browser_toast_tip, Toast.LENGTH_LONG).show();		
		}
	}
}
