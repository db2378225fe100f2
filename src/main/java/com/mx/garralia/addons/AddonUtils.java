/*
 * Static helpers for add-ons. They check for the market app and open its details page. They add
 * enabled extension points to a menu, using each point's hashCode as the item id. They later run
 * the point that matches such an id, and find a package's main_view point.
 */
package com.mx.garralia.addons;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.mx.braretro.MxMenuContainer;

import java.util.ArrayList;
import java.util.HashMap;

public final class AddonUtils
{
	public static boolean isMarketInstalled(Context context)
	{
		try {
			// GET_UNINSTALLED_PACKAGES also finds a package that was uninstalled but kept its
			// data. An unknown package throws NameNotFoundException, which gives false.
			PackageInfo pi = context.getPackageManager()
					.getPackageInfo("com.android.vending", PackageManager.GET_UNINSTALLED_PACKAGES);
			
			return pi != null;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	public static void openMarket(Context context, String pkg) {
		Uri uriUrl = Uri.parse("market://details?id=" + pkg);  
		Intent intent = new Intent(Intent.ACTION_VIEW, uriUrl);  
		context.startActivity(intent);
	}
	
	/*create menu items in main view menu*/
	public static void addIconsToView(MxMenuContainer menu, String packageName) {
		ArrayList<ExtensionPoint> exList = AddonManager2.getInstance().getEnabledExtendPoints(packageName);
		for(int i = 0; i < exList.size(); i++) {
			ExtensionPoint ex = exList.get(i);
			String functionName = ex.getTitle();
			Drawable icon = ex.getIcon();
			// Points with an empty title get no menu item.
			if (!TextUtils.isEmpty(functionName)) {
				// The hashCode becomes the item id that runAddonByHash later matches.
				menu.addItem(functionName, icon, ex.hashCode());
			}
		}
	}
	
	public static void runAddonByHash(Context context, int exHashCode, HashMap param) {
		// Searches every extension point, not only enabled ones, and runs only the first one whose
		// hash matches.
		ArrayList<ExtensionPoint> exList = AddonManager2.getInstance().getExtendPoints();
		for(int i = 0; i < exList.size(); i++) {
			ExtensionPoint ex = exList.get(i);
			if (ex.hashCode() == exHashCode) {
				ex.execute(context, param);
				break;
			}
		}
	}
	
	public static ExtensionPoint findMainViewAddon(String packageName) {
		ArrayList<ExtensionPoint> exList = AddonManager2.getInstance().getExtendPoints();
		for(int i = 0; i < exList.size(); i++) {
			ExtensionPoint ex = exList.get(i);
			// Returns the first main_view point whose add-on has this package id, or null.
			if (ex.getExtensionPoint().equals("main_view") && ex.getAddon().getPackageId().equals(packageName)) {
				return ex;
			}
		}
		return null;
	}
}
