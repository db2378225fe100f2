/*
 * Checks which extension point class the factory builds for an add-on, from its package name, its
 * category and its meta-data. Four add-ons are installed before the launch, and each point is then
 * looked up by package and point name.
 */
package com.mx.garralia.addons;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.mx.garralia.WindowLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Which point the factory makes, by package, category and meta-data. */
@RunWith(RobolectricTestRunner.class)
public class ExtensionPointRulesTest {

	@Test
	public void knownPackagesSafeUrlCategoryAndTabViewMetaDataPickTheirPoints() {
		AddonPackages.install("com.mx.app.gesture", 1, "com.mx.intent.category.MAIN", null);
		AddonPackages.install("com.mx.app.simplescreenshot", 1, "com.mx.intent.category.C_MENU_TAB", null);
		AddonPackages.install("com.example.safecheck", 1, "com.mx.intent.category.SAFE_URL_CHECK", null);
		Bundle meta = new Bundle();
		// A main_view_ex meta-data entry naming a view class makes this add-on a TabViewExPoint,
		// even though its category is C_MENU_ADDR.
		meta.putString("main_view_ex", AddonPackages.NotesView.class.getName());
		AddonPackages.install("com.example.notes", 1, "com.mx.intent.category.C_MENU_ADDR", meta);
		WindowLauncher.launch();

		assertEquals(GestureAddon.class, AddonPackages.point("com.mx.app.gesture", "main_view").getClass());
		assertEquals(CustomMenuTabPoint.class, AddonPackages.point("com.mx.app.simplescreenshot", "c_menu_tab").getClass());
		assertEquals(SafeUrlAddon.class, AddonPackages.point("com.example.safecheck", "safe_url_check").getClass());
		assertEquals(TabViewExPoint.class, AddonPackages.point("com.example.notes", "c_menu_addr").getClass());
	}
}
