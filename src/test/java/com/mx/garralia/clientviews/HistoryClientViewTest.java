/*
 * Opens three screens of the main window and drives them by clicking rows: the history list, the
 * installed apps grid and the index of client views. History tests seed visits through HistoryDb,
 * sometimes set a status directly in the history table, and check ordering, header rows, opening a
 * row and clearing everything after confirmation. The apps test registers a launcher activity with
 * the shadow package manager and checks that a tap starts it. The index test checks that a tap
 * yields an intent which, once started, shows the history view.
 */
package com.mx.garralia.clientviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.mx.garralia.BrowserDatabase;
import com.mx.garralia.HistoryDb;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.WindowLauncher;
import com.mx.garralia.free.mx200000008316.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** History list, installed apps grid and the screen index, opened from the main window. */
@RunWith(RobolectricTestRunner.class)
public class HistoryClientViewTest {
	private MxBrowserActivity main;

	@Before
	public void launch() {
		main = WindowLauncher.launch();
	}

	@Test
	public void historyListsVisitsOpensTappedRowAndClearsAll() {
		HistoryDb.recordVisit("http://127.0.0.1/one", "One");
		HistoryDb.recordVisit("http://127.0.0.1/two", "Two");
		main.handleCommand(32774, null);
		// After the command, idling lets the history view load, so the adapter is filled before it
		// is counted.
		shadowOf(Looper.getMainLooper()).idle();
		MxHistoryClientView view = (MxHistoryClientView) main.getViewManager().getCurrentView();
		AdapterView<?> list = findList(view);
		assertEquals(2, list.getAdapter().getCount());

		click(list, 0);
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.mx.garralia.OPEN_IN_NEW", open.getAction());
		assertTrue(open.getDataString().startsWith("http://127.0.0.1/"));

		// The clean command opens a confirmation dialog; nothing is deleted until its positive
		// button is clicked and the looper idles.
		view.handleCommand(R.drawable.tb_btn_clean, null);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getAdapter().getCount());
		// Both the adapter and the history table end up empty.
		assertEquals(0, BrowserDatabase.getInstance().getCurrentDatabase()
				.query("history", null, null, null, null, null, null).getCount());
	}

	@Test
	public void historyPutsLastOpenedRowsFirstUnderTwoHeaders() {
		HistoryDb.recordVisit("http://127.0.0.1/a", "A");
		HistoryDb.recordVisit("http://127.0.0.1/b", "B");
		HistoryDb.recordVisit("http://127.0.0.1/c", "C");
		// Setting status 2 on the row for page a places it among the last-opened rows that the
		// asserts below expect.
		ContentValues flag = new ContentValues();
		flag.put("status", 2);
		BrowserDatabase.getInstance().getCurrentDatabase().update("history", flag, "url=?",
				new String[] { "http://127.0.0.1/a" });
		main.handleCommand(32774, null);
		shadowOf(Looper.getMainLooper()).idle();
		MxHistoryClientView view = (MxHistoryClientView) main.getViewManager().getCurrentView();

		// Three visits with one flagged give five adapter rows: a header at 0, a at 1, a header at
		// 2, then the other two at 3 and 4; header rows report item id -1.
		assertEquals(1, view.lastOpenedCount);
		assertEquals(5, view.adapter.getCount());
		assertEquals(-1, view.adapter.getItemId(0));
		assertEquals(-1, view.adapter.getItemId(2));
		assertEquals("http://127.0.0.1/a", url(view, 1));
		assertTrue(url(view, 3).startsWith("http://127.0.0.1/"));
		// Page a appears only in the first section and is not repeated in the second.
		assertTrue(!url(view, 3).endsWith("/a") && !url(view, 4).endsWith("/a"));
	}

	@Test
	public void appsGridStartsTappedApp() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		ComponentName other = new ComponentName("org.example.notes", "org.example.notes.Main");
		// Registers the activity and a MAIN/LAUNCHER filter for it, so the package manager
		// resolves it as a launcher app.
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(other);
		shadowOf(main.getPackageManager()).addIntentFilterForActivity(other, filter);
		main.openUrl("mx://apps", true);
		shadowOf(Looper.getMainLooper()).idle();
		DesktopAPPClientView view = (DesktopAPPClientView) main.getViewManager().getCurrentView();
		AdapterView<?> grid = findList(view);
		int position = -1;
		// Finds the grid position by package name in view.apps, the list behind the grid; if
		// several entries match, the last one wins.
		for (int i = 0; i < view.apps.size(); i++) {
			if ("org.example.notes".equals(((android.content.pm.ResolveInfo) view.apps.get(i)).activityInfo.packageName)) {
				position = i;
			}
		}
		assertTrue(position >= 0);
		// Clears intents started earlier, so the next one read is the one from the tap.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		click(grid, position);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(other, started.getComponent());
	}

	@Test
	public void screenIndexOpensChosenView() {
		main.openUrl("mx://views", true);
		shadowOf(Looper.getMainLooper()).idle();
		BrowserClientViewIndex index = (BrowserClientViewIndex) main.getViewManager().getCurrentView();
		AdapterView<?> list = findList(index);
		// The index lists three views; tapping row 1 gives an intent whose data string is the
		// views prefix followed by MxHistoryClientView's class name.
		assertEquals(3, list.getAdapter().getCount());
		click(list, 1);
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("mx://views/" + MxHistoryClientView.class.getName(), open.getDataString());

		// Starting that intent builds a new window whose current view is the history view.
		MxBrowserActivity window = (MxBrowserActivity) WindowLauncher.start(open);
		assertTrue(window.getViewManager().getCurrentView() instanceof MxHistoryClientView);
	}

	private static String url(MxHistoryClientView view, int position) {
		// Builds the row at position without a parent and reads the text of its history_url field.
		View row = view.adapter.getView(position, null, null);
		return ((android.widget.TextView) row.findViewById(R.id.history_url)).getText().toString();
	}

	/**
	 * Builds the row view from the adapter and clicks it with its position and adapter id, as a
	 * tap would.
	 */
	private static void click(AdapterView<?> list, int position) {
		View row = list.getAdapter().getView(position, null, (ViewGroup) list);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
	}

	/**
	 * Depth-first search that returns the first AdapterView, the given view included, or null when
	 * there is none.
	 */
	private static AdapterView<?> findList(View view) {
		if (view instanceof AdapterView) {
			return (AdapterView<?>) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				AdapterView<?> found = findList(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
