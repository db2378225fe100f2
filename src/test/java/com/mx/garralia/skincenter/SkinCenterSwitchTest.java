/*
 * Checks two ways the active skin changes through SkinManager. The first test points the "skin"
 * preferences at an uninstalled package and sends "skin_broadcast". The package is reported
 * missing only after that broadcast is handled, and colours then come from the app's own
 * resources. The second test installs a package with MX_BROWSER_SKIN metadata through the package
 * manager shadow and opens the skin center with command 32841. It then finds the official-skin
 * grid with findGrid and taps the cell of the app's own package.
 */
package com.mx.garralia.skincenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.mx.braretro.SkinManager;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.WindowLauncher;
import com.mx.garralia.addons.MxGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Skinned widgets follow "skin_broadcast"; the skin center applies an official skin. */
@RunWith(RobolectricTestRunner.class)
public class SkinCenterSwitchTest {

	/**
	 * Depth-first search of the view tree for the first MxGridView whose adapter is an
	 * OfficialSkinViewWrapper$OfficialSkinAdapter; returns null when none is found, which the
	 * caller asserts against.
	 */
	private static MxGridView findGrid(View view) {
		if (view instanceof MxGridView && ((MxGridView) view).getAdapter() instanceof OfficialSkinViewWrapper$OfficialSkinAdapter) {
			return (MxGridView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				MxGridView found = findGrid(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void skinnedWidgetsLookUpTheNewSkinOnBroadcastAndFallBackWhenItIsMissing() {
		Activity activity = WindowLauncher.main();
		activity.getSharedPreferences("skin", 0).edit().putString("default_skin_name", "com.example.skin.gone").commit();
		// At this point only the preference has changed, and SkinManager does not yet report the
		// package as missing.
		assertFalse(SkinManager.getInstance().isMissingPackage("com.example.skin.gone"));
		activity.sendBroadcast(new Intent("skin_broadcast"));
		// Idling the main looper delivers the broadcast to its receivers before the checks below.
		shadowOf(Looper.getMainLooper()).idle();
		// The widgets asked the skin manager again; the missing package fell back to the app's own.
		assertTrue(SkinManager.getInstance().isMissingPackage("com.example.skin.gone"));
		// With the package missing, the skin colour must equal the app's own addon_title colour.
		assertEquals(activity.getResources().getColor(com.mx.garralia.free.mx200000008316.R.color.addon_title),
				SkinManager.getInstance().getSkinColor(com.mx.garralia.free.mx200000008316.R.color.addon_title));
	}

	@Test
	public void skinCenterListsInstalledSkinsAndAppliesTheTappedOne() {
		// The package is installed before the window launches, so it is present when the skin
		// center lists installed skins.
		PackageInfo skin = new PackageInfo();
		skin.packageName = "com.example.skin.blue";
		skin.applicationInfo = new ApplicationInfo();
		skin.applicationInfo.packageName = skin.packageName;
		skin.applicationInfo.metaData = new Bundle();
		skin.applicationInfo.metaData.putString("MX_BROWSER_SKIN", "blue");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(skin);
		MxBrowserActivity activity = WindowLauncher.launch();
		// The chosen skin is set to an uninstalled package, so the tap below has to change it to
		// the app's own.
		activity.getSharedPreferences("skin", 0).edit().putString("default_skin_name", "com.example.skin.gone").commit();

		activity.handleCommand(32841, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getViewManager().getCurrentView() instanceof MxSkinCenterClientView);
		MxGridView grid = findGrid((View) activity.getViewManager().getCurrentView());
		assertNotNull(grid);
		int position = -1;
		View cell = null;
		boolean blueListed = false;
		// Scans every cell but the last, reading each tag as a SkinItem, to confirm the installed
		// skin is listed and to remember the cell holding the app's own package.
		for (int i = 0; i < grid.getAdapter().getCount() - 1; i++) {
			View v = grid.getAdapter().getView(i, null, grid);
			String pkg = ((SkinItem) v.getTag()).packageName;
			blueListed |= "com.example.skin.blue".equals(pkg);
			if (activity.getPackageName().equals(pkg)) {
				position = i;
				cell = v;
			}
		}
		assertTrue(blueListed);
		assertTrue(position >= 0);
		// Tapping the built-in skin makes it the skin again.
		grid.performItemClick(cell, position, position);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getPackageName(), activity.getSharedPreferences("skin", 0).getString("default_skin_name", null));
	}
}
