/*
 * Checks that an installed add-on's items in the link context menu, the tab menu and the address
 * bar's more menu start the add-on with the right URL. Each test installs a plugin for one
 * category before launching and opens a page. It then shows the menu, finds the item by the
 * extension point's command id and clicks it. Finally it reads the activity that Robolectric
 * recorded as started.
 */
package com.mx.garralia.addons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.mx.braretro.MxMenuItem;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.WindowLauncher;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.multiplesdk.MxWebClientView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** Add-on items in the page, tab and address menus run the add-on with the page. */
@RunWith(RobolectricTestRunner.class)
public class AddonMenuItemsTest {

	private static MxWebClientView page(MxBrowserActivity activity, String url) {
		// Opens the URL and idles, so the current view is the page's tab when it is read back.
		activity.openUrl(url, true);
		AddonPackages.idle();
		MxWebClientView tab = (MxWebClientView) activity.getViewManager().getCurrentView();
		return tab;
	}

	/** Clicks the shown menu's item for the point; fails when the menu has none. */
	private static void clickItemOf(ExtensionPoint point) {
		// Uses the latest popup the application shadow saw; the menus here are popups holding a
		// list with id context_menu_grid_view.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = (ListView) popup.getContentView().findViewById(R.id.context_menu_grid_view);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// An add-on's menu item carries the extension point's hashCode as its command id,
			// which is how it is told apart from the built-in items.
			if (((MxMenuItem) list.getAdapter().getItem(i)).getCommandId() == point.hashCode()) {
				list.performItemClick(null, i, i);
				AddonPackages.idle();
				return;
			}
		}
		throw new AssertionError("menu has no item for " + point.getAddon().getPackageId());
	}

	private static Intent started(ComponentName addon, String category) {
		// Pops the next recorded started activity and checks that it targets the add-on component
		// with the PLUGIN action and the menu's category.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(addon, intent.getComponent());
		assertEquals("com.mx.intent.action.PLUGIN", intent.getAction());
		assertTrue(intent.hasCategory(category));
		return intent;
	}

	@Test
	public void linkMenuItemRunsAddonWithTheLink() {
		ComponentName addon = AddonPackages.install("com.example.linktool", 1, "com.mx.intent.category.C_MENU_LINK", null);
		MxBrowserActivity activity = WindowLauncher.launch();
		MxWebClientView tab = page(activity, "http://example.com/");
		WebView webView = tab.getWebView();
		// The hit test result makes the WebView report a link at the touch point, so the context
		// menu offers link items and passes that URL on.
		shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://example.com/a"));
		webView.setFocusableInTouchMode(true);
		assertTrue(webView.requestFocus());
		tab.showContextMenu();

		clickItemOf(AddonPackages.point("com.example.linktool", "c_menu_link"));
		assertEquals("http://example.com/a", started(addon, "com.mx.intent.category.C_MENU_LINK").getStringExtra("url"));
	}

	@Test
	public void tabMenuItemRunsAddonWithThePageUrl() {
		ComponentName addon = AddonPackages.install("com.example.tabtool", 1, "com.mx.intent.category.C_MENU_TAB", null);
		MxBrowserActivity activity = WindowLauncher.launch();
		page(activity, "http://example.com/tab");
		// Clears activities started while opening the page, so started() reads the one from the
		// menu item.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		activity.tabPanel.showContextMenu();

		clickItemOf(AddonPackages.point("com.example.tabtool", "c_menu_tab"));
		assertEquals("http://example.com/tab", started(addon, "com.mx.intent.category.C_MENU_TAB").getStringExtra("url"));
	}

	@Test
	public void addressMenuItemRunsAddonWithThePageUrl() {
		ComponentName addon = AddonPackages.install("com.example.addrtool", 1, "com.mx.intent.category.C_MENU_ADDR", null);
		MxBrowserActivity activity = WindowLauncher.launch();
		page(activity, "http://example.com/addr");
		// Clears activities started while opening the page, so started() reads the one from the
		// menu item.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		((View) activity.addressPanel.findViewById(R.id.show_more_function_btn)).performClick();

		clickItemOf(AddonPackages.point("com.example.addrtool", "c_menu_addr"));
		assertEquals("http://example.com/addr", started(addon, "com.mx.intent.category.C_MENU_ADDR").getStringExtra("url"));
	}
}
