/*
 * Tests an add-on that brings its own tab view, and the screen listing installed add-ons with its
 * update flag, enable and disable, and uninstall. launchWithTabAddon installs PKG at version 1
 * with main_view_ex meta-data naming NotesView, then launches the window. installedScreen opens
 * the screen by command id and idles, and rows come straight from the grid's adapter.
 */
package com.mx.garralia.addons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.WindowLauncher;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.navigation.QuickDialDbWrapper;
import com.mx.stubs.StubServer;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An add-on's own tab, and the installed add-ons screen. */
@RunWith(RobolectricTestRunner.class)
public class InstalledAddonsAndTabsTest {
	/** In the stub's add-on listing at version code 3. */
	private static final String PKG = "com.example.addon.gestures";

	private static MxBrowserActivity launchWithTabAddon() {
		Bundle meta = new Bundle();
		meta.putString("main_view_ex", AddonPackages.NotesView.class.getName());
		AddonPackages.install(PKG, 1, "com.mx.intent.category.MAIN", meta);
		return WindowLauncher.launch();
	}

	private static MxExistsAddonsClientView installedScreen(MxBrowserActivity activity) {
		activity.handleCommand(32836, null);
		AddonPackages.idle();
		return (MxExistsAddonsClientView) activity.getViewManager().getCurrentView();
	}

	private static View row(MxExistsAddonsClientView screen, int position) {
		return screen.gridView.getAdapter().getView(position, null, screen.gridView);
	}

	@Test
	public void mainViewAddonOpensItsViewInATab() {
		MxBrowserActivity activity = launchWithTabAddon();
		TabViewExPoint point = (TabViewExPoint) AddonPackages.point(PKG, "main_view");
		// Runs the point with a null argument, then delivers the started intents back to the
		// activity before the current view is read.
		point.execute(activity, null);
		WindowLauncher.deliverStartedIntents(activity);

		Object tab = activity.getViewManager().getCurrentView();
		// The tab is a wrapper titled Notes that contains a NotesView.
		assertTrue(tab instanceof TabViewExPoint$BrowserClientViewWrapper);
		TabViewExPoint$BrowserClientViewWrapper wrapper = (TabViewExPoint$BrowserClientViewWrapper) tab;
		assertEquals("Notes", wrapper.getTitle());
		assertTrue(AddonPackages.find(wrapper, AddonPackages.NotesView.class));
	}

	@Test
	public void installedScreenListsAddonAndFlagsTheUpdateFromTheListing() throws Exception {
		StubServer.start();
		MxBrowserActivity activity = launchWithTabAddon();
		assertTrue(AddonPackages.waitForResource("addons"));
		MxExistsAddonsClientView screen = installedScreen(activity);
		// Installed entries fill in asynchronously, so rows are counted only once installedEntries
		// is non-empty.
		assertTrue(AddonPackages.waitFor(() -> !screen.installedEntries.isEmpty()));

		assertEquals(2, screen.gridView.getAdapter().getCount());
		View row = row(screen, 0);
		assertEquals("gestures", ((TextView) row.findViewById(R.id.app_name)).getText().toString());
		// The installed version 1 is below version code 3 in the listing, so canUpdate is true and
		// the update icon is visible.
		assertTrue(MxExistsAddonsClientView.canUpdate(screen, (Addon) screen.addons.get(0)));
		assertEquals(View.VISIBLE, row.findViewById(R.id.icon_update).getVisibility());
	}

	@Test
	public void disableRemovesTheQuickDialAndEnableAddsIt() {
		MxExistsAddonsClientView screen = installedScreen(launchWithTabAddon());

		// Disabling switches the add-on off and drops its quick-dial entry, keyed by package name;
		// the row then offers the enable button.
		row(screen, 0).findViewById(R.id.app_disable).performClick();
		AddonPackages.idle();
		assertFalse(AddonManager2.getInstance().findAddon(PKG).isEnabled());
		assertFalse(QuickDialDbWrapper.hasQuickDialUrl(PKG));
		assertEquals(View.VISIBLE, row(screen, 0).findViewById(R.id.app_enable).getVisibility());

		// The row is rebuilt from the adapter after each click, so it reflects the new state.
		row(screen, 0).findViewById(R.id.app_enable).performClick();
		AddonPackages.idle();
		assertTrue(AddonManager2.getInstance().findAddon(PKG).isEnabled());
		assertTrue(QuickDialDbWrapper.hasQuickDialUrl(PKG));
	}

	@Test
	public void uninstallAsksThePackageManagerToDeleteTheAddon() {
		MxExistsAddonsClientView screen = installedScreen(launchWithTabAddon());
		// Clears activities started during the launch, so the next one read is the delete request.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

		row(screen, 0).findViewById(R.id.app_uninstall).performClick();
		Intent delete = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Uninstalling is checked through the ACTION_DELETE intent, whose data is a package: URI
		// naming PKG.
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:" + PKG, delete.getDataString());
	}
}
