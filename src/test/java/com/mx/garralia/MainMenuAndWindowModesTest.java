/*
 * Drives window-level commands through handleCommand with numeric command ids and checks their
 * visible effects: the paged main menu popup, full screen flags and bar visibility, the layout
 * mode preference applied through its observer, night mode with its brightness dialog, and the
 * exit confirmation. Popups are read from the application shadow and dialogs from
 * ShadowDialog.getLatestDialog.
 */
package com.mx.garralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.preferences.BrowserPreferencesPage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Main menu, full screen, layout modes, night mode, exit. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuAndWindowModesTest {

	@Test
	public void mainMenuShowsPagedGridAndItemRunsItsCommand() throws Exception {
		MxBrowserActivity activity = WindowLauncher.launch();
		// Opens the main menu popup, whose content holds one GridView per page.
		activity.handleCommand(32816, null);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		List<GridView> pages = WindowLauncher.find(popup.getContentView(), GridView.class, new ArrayList<GridView>());
		// Three pages, the first holding eight items.
		assertEquals(3, pages.size());
		assertEquals(8, pages.get(0).getAdapter().getCount());
		// Item 7 of the first page is the settings command 32779.
		pages.get(0).performItemClick(null, 6, 6);
		// The popup closes before the settings page is started, so no menu is left over the new
		// activity.
		assertFalse(popup.isShowing());
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(BrowserPreferencesPage.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void fullScreenHidesBarsAndShowsFloatToolbarUntilToggledBack() throws Exception {
		MxBrowserActivity activity = WindowLauncher.launch();
		activity.handleCommand(32795, null);
		assertTrue(activity.isFullScreenMode());
		// Full screen is checked both in the activity state and in the window flag, and the
		// address and bottom bars go GONE while the floating toolbar shows.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(View.GONE, activity.addressPanel.getVisibility());
		assertEquals(View.GONE, activity.bottomToolBar.getVisibility());
		assertEquals(View.VISIBLE, activity.container.toolbar.getVisibility());
		// The same command toggles back, restoring both bars.
		activity.handleCommand(32795, null);
		assertFalse(activity.isFullScreenMode());
		assertEquals(View.VISIBLE, activity.addressPanel.getVisibility());
		assertEquals(View.VISIBLE, activity.bottomToolBar.getVisibility());
	}

	@Test
	public void layoutModePreferenceReachesToolbarThroughObserver() throws Exception {
		MxBrowserActivity activity = WindowLauncher.launch();
		BrowserPreferences preferences = BrowserPreferences.getInstance();
		// putString alone changes nothing on screen; load publishes the values, and the observer
		// hides the bottom toolbar for mode "1" and shows it again for "0".
		preferences.putString("layout_mode", "1");
		preferences.load();
		assertEquals(View.GONE, activity.bottomToolBar.getVisibility());
		preferences.putString("layout_mode", "0");
		preferences.load();
		assertEquals(View.VISIBLE, activity.bottomToolBar.getVisibility());
	}

	@Test
	public void nightModeDimsWindowAndBrightnessDialogAppliesChoice() throws Exception {
		MxBrowserActivity activity = WindowLauncher.launch();
		// The first call turns night mode on and shows the brightness dialog; the second call at
		// the end turns it off.
		activity.handleCommand(32810, null);
		assertTrue(BrowserPreferences.getInstance().nightModeEnabled);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull("brightness dialog", dialog);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		WindowLauncher.idle();
		// Brightness is stored as a percent and the window takes a 0 to 1 value, so 40 would give
		// 0.4; the assert allows 0.05 of difference.
		float expected = BrowserPreferences.getInstance().brightness / 100f;
		assertEquals(expected, activity.getWindow().getAttributes().screenBrightness, 0.05f);
		activity.handleCommand(32810, null);
		assertFalse(BrowserPreferences.getInstance().nightModeEnabled);
	}

	@Test
	public void exitDialogConfirmFinishesTheApp() throws Exception {
		MxBrowserActivity activity = WindowLauncher.launch();
		// Shows the exit confirmation; only its positive button finishes the activity.
		activity.handleCommand(32778, null);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		WindowLauncher.idle();
		assertTrue(activity.isFinishing());
	}
}
