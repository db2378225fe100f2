/*
 * Checks how packages answering com.mx.intent.action.PLUGIN become extension points, and that a
 * disabled add-on stays disabled when packages are reloaded. registerPlugin sets up each package
 * before WindowLauncher.main starts the app. points reads back the enabled points for one point
 * name as a map from package to class name.
 */
package com.mx.garralia.addons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.mx.garralia.WindowLauncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Add-on packages answering com.mx.intent.action.PLUGIN, and their enabled state. */
@RunWith(RobolectricTestRunner.class)
public class AddonPackageScanTest {

	/** Extension point class by package, for the given point name. */
	private static Map<String, String> points(String extensionPoint) {
		// A later point for the same package overwrites an earlier one; the raw list is cast
		// element by element.
		Map<String, String> found = new HashMap<String, String>();
		ArrayList points = AddonManager2.getInstance().getEnabledExtendPoints(extensionPoint);
		for (Object o : points) {
			ExtensionPoint point = (ExtensionPoint) o;
			found.put(point.addon.getPackageId(), point.getClass().getSimpleName());
		}
		return found;
	}

	@Test
	public void installedPluginsBecomeExtensionPointsByPackageAndCategory() {
		AddonPackages.registerPlugin("com.example.linktool", "com.mx.intent.category.C_MENU_LINK");
		AddonPackages.registerPlugin("com.mx.app.readlater", "com.mx.intent.category.C_MENU_LINK");
		AddonPackages.registerPlugin("com.example.imagetool", "com.mx.intent.category.C_MENU_IMAGE");
		WindowLauncher.main();

		// The same link category gives a MenuAddon for com.mx.app.readlater but a BaseAddonPoint
		// for com.example.linktool, so the package as well as the category picks the class.
		Map<String, String> link = points("c_menu_link");
		assertEquals("BaseAddonPoint", link.get("com.example.linktool"));
		assertEquals("MenuAddon", link.get("com.mx.app.readlater"));
		assertEquals("BaseAddonPoint", points("c_menu_image").get("com.example.imagetool"));
	}

	@Test
	public void disabledAddonStaysDisabledAcrossPackageReload() {
		AddonPackages.registerPlugin("com.example.linktool", "com.mx.intent.category.C_MENU_LINK");
		Application app = (Application) WindowLauncher.main().getApplicationContext();
		assertTrue(points("c_menu_link").containsKey("com.example.linktool"));

		// Disabling goes through AddonManager while the checks read AddonManager2. A new package
		// plus the ACTION_PACKAGE_ADDED broadcast, idled on the main looper, triggers the reload.
		AddonManager.getInstance().setEnabled("com.example.linktool", false);
		AddonPackages.registerPlugin("com.example.newtool", "com.mx.intent.category.C_MENU_LINK");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.newtool")));
		shadowOf(Looper.getMainLooper()).idle();

		// After the reload the new tool is listed and the disabled one is not. false is stored
		// under its package name in addonsettings, and the default of true makes a missing key
		// fail.
		assertTrue(points("c_menu_link").containsKey("com.example.newtool"));
		assertFalse(points("c_menu_link").containsKey("com.example.linktool"));
		assertFalse(AddonManager2.getInstance().findAddon("com.example.linktool").isEnabled());
		assertFalse(app.getSharedPreferences("addonsettings", 0).getBoolean("com.example.linktool", true));
	}
}
