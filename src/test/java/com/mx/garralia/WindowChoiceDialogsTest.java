/*
 * Exercises the choice dialogs that the browser window raises from handleCommand ids: orientation,
 * user agent, the gate-mode tip, pre-read, page controls and exit. Each test launches the activity
 * (openPage also loads a URL and idles) and gets the new dialog through dialogOf. It acts on the
 * dialog with choose, ok or box, then checks preferences, views, the database or stopped services.
 * The helpers idle the looper after each click, so the dialog's handlers have run before the
 * assertions. BrowserPreferences is a shared singleton that the assertions read directly.
 */
package com.mx.garralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.mx.garralia.download.DownloadService;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.multiplesdk.MxWebClientView;
import com.mx.garralia.preferences.BrowserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Orientation, user agent, gate mode, pre-read, page controls and the exit/privacy dialog. */
@RunWith(RobolectricTestRunner.class)
public class WindowChoiceDialogsTest {

	private static MxBrowserActivity openPage(String url) throws Exception {
		MxBrowserActivity activity = WindowLauncher.launch();
		activity.openUrl(url);
		WindowLauncher.idle();
		return activity;
	}

	/**
	 * Compares Robolectric's latest alert dialog before and after the command, so a command that
	 * shows no dialog yields null rather than an older dialog. The gate-mode test relies on this
	 * to prove the tip was not shown again.
	 */
	private static AlertDialog dialogOf(MxBrowserActivity activity, int command) {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		activity.handleCommand(command, null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == before ? null : dialog;
	}

	private static void ok(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		WindowLauncher.idle();
	}

	/**
	 * Clicks the list row as if tapped, passing index as both position and id; the orientation
	 * test shows that one choice dismisses the dialog.
	 */
	private static void choose(AlertDialog dialog, int index) {
		dialog.getListView().performItemClick(null, index, index);
		WindowLauncher.idle();
	}

	/**
	 * A dialog whose custom view is a single CheckBox returns that box and ignores index. With
	 * several boxes, the view is treated as a ViewGroup and index picks the child; in the exit
	 * dialog, 0 is the history box and 1 is the don't-ask-again box.
	 */
	private static CheckBox box(AlertDialog dialog, int index) {
		View view = shadowOf(dialog).getView();
		return (CheckBox) (view instanceof CheckBox ? view : ((ViewGroup) view).getChildAt(index));
	}

	@Test
	public void orientationChoiceTurnsTheWindow() throws Exception {
		MxBrowserActivity activity = WindowLauncher.launch();
		AlertDialog dialog = dialogOf(activity, 32818);
		assertEquals(0, dialog.getListView().getCheckedItemPosition()); // Auto
		choose(dialog, 1);
		assertFalse(dialog.isShowing());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		// Reopening the dialog shows the chosen row checked, so the choice persists between
		// dialogs.
		assertEquals(1, dialogOf(activity, 32818).getListView().getCheckedItemPosition());
	}

	@Test
	public void userAgentChoiceReachesThePage() throws Exception {
		MxBrowserActivity activity = openPage("http://example.com/");
		// The WebView is fetched once, so the same instance is checked after each choice; the user
		// agent string also serves as the assertion message.
		WebView webView = ((MxWebClientView) activity.getViewManager().getCurrentView()).getWebView();
		choose(dialogOf(activity, 32839), 2); // desktop
		assertTrue(webView.getSettings().getUserAgentString(), webView.getSettings().getUserAgentString().contains("Windows NT"));
		choose(dialogOf(activity, 32839), 1); // iPhone
		assertTrue(webView.getSettings().getUserAgentString(), webView.getSettings().getUserAgentString().contains("iPhone"));
	}

	@Test
	public void flowModeTipSwitchesTheTabToGateModeAndIsNotAskedAgain() throws Exception {
		MxBrowserActivity activity = openPage("http://example.com/");
		AlertDialog tip = dialogOf(activity, 32832);
		assertNotNull(tip);
		// Checking the box before OK is what makes the next command skip the tip; OK sets both the
		// in-memory gatewayEnabled flag and the stored use_gateway key.
		box(tip, 0).setChecked(true);
		ok(tip);
		assertTrue(BrowserPreferences.getInstance().gatewayEnabled);
		assertTrue(BrowserPreferences.getInstance().getBoolean("use_gateway", false));
		AlertDialog again = dialogOf(activity, 32832); // not asked again: back to the www mode
		// dialogOf returns null here because no new dialog appeared.
		assertEquals(null, again);
		assertFalse(BrowserPreferences.getInstance().gatewayEnabled);
	}

	@Test
	public void prereadModeIsTurnedOnAndOff() throws Exception {
		MxBrowserActivity activity = WindowLauncher.launch();
		BrowserPreferences preferences = BrowserPreferences.getInstance();
		// Stores webview_load_mode as false and reloads the singleton before the first command, so
		// the test starts from that saved state.
		preferences.putBoolean("webview_load_mode", false);
		preferences.load();
		ok(dialogOf(activity, 32840));
		assertTrue(preferences.getBoolean("preread_mode", false));
		assertTrue(preferences.openLinkTypeFlag); // message 1001 reloaded the settings
		// With pre-read on, the same command shows the disable message instead. The default of
		// true in the last check makes a missing preread_mode key fail.
		AlertDialog disable = dialogOf(activity, 32840);
		assertEquals(activity.getString(R.string.preread_disable_tip), shadowOf(disable).getMessage().toString());
		ok(disable);
		assertFalse(preferences.getBoolean("preread_mode", true));
	}

	@Test
	public void pageControlsShowAndHideTheSideToolbar() throws Exception {
		MxBrowserActivity activity = openPage("http://example.com/");
		AlertDialog dialog = dialogOf(activity, 32820);
		// Box 0 plus OK turns on sideToolbarEnabled and shows page_control. Reopening shows the
		// box checked, and unchecking it hides the control as INVISIBLE, not GONE.
		box(dialog, 0).setChecked(true);
		ok(dialog);
		assertTrue(BrowserPreferences.getInstance().sideToolbarEnabled);
		View control = activity.findViewById(R.id.page_control);
		assertEquals(View.VISIBLE, control.getVisibility());
		dialog = dialogOf(activity, 32820);
		assertTrue(box(dialog, 0).isChecked());
		box(dialog, 0).setChecked(false);
		ok(dialog);
		assertFalse(BrowserPreferences.getInstance().sideToolbarEnabled);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.page_control).getVisibility());
	}

	@Test
	public void exitDialogClearsHistoryAndStopsDownloads() throws Exception {
		MxBrowserActivity activity = WindowLauncher.launch();
		// A history row is inserted straight into the database, so clearing can be seen as a row
		// count of zero.
		ContentValues row = new ContentValues();
		row.put("url", "http://example.com/");
		row.put("title", "Example");
		BrowserDatabase.getInstance().getCurrentDatabase().insert("history", null, row);
		AlertDialog dialog = dialogOf(activity, 32778);
		box(dialog, 0).setChecked(true); // clear the history
		box(dialog, 1).setChecked(true); // don't ask again
		ok(dialog);
		try (Cursor c = BrowserDatabase.getInstance().getCurrentDatabase().query("history", null, null, null, null, null, null)) {
			assertEquals(0, c.getCount());
		}
		// getNextStoppedService returns the first stopService intent the application recorded, and
		// that intent must name DownloadService.
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(DownloadService.class.getName(), stopped.getComponent().getClassName());
		// OK also finishes the activity and stores exit_not_prompt in the activity's own shared
		// preferences.
		assertTrue(activity.isFinishing());
		assertTrue(activity.getMxSharedPreferences().getBoolean("exit_not_prompt", false));
	}
}
