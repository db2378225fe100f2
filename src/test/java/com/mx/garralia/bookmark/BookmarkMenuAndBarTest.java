/*
 * Drives the bookmark manager through its UI the way a user would. Before each test the main
 * window starts, one bookmark is stored at the root, the manager is opened from the window and its
 * current BookmarkClientView is kept. Long-press actions call AbsListView's non-public
 * performLongPress by reflection and then pick a menu item from the latest popup by command id;
 * bottom-bar tests click buttons on the manager activity. Every click that posts work is followed
 * by idling the main looper, and results are checked through BookmarkTest.rows, the adapter,
 * QuickDialDbWrapper or the tab count.
 */
package com.mx.garralia.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.mx.braretro.MxMenuItem;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.WindowLauncher;
import com.mx.garralia.account.AccountActivity;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.navigation.QuickDialDbWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The bookmark manager's long-press menu and its bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkMenuAndBarTest {
	private MxBrowserActivity main;
	private BookmarkActivity manager;
	private BookmarkClientView view;

	/**
	 * Runs every task queued on the main looper, so work that a click posts has finished before
	 * the asserts read the database or the views.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Before
	public void openManagerWithOneBookmark() {
		// currentFolderId is static, so a folder entered by an earlier test would carry over;
		// resetting it makes the manager open at the root, where Alpha is row 0.
		BookmarkClientView.currentFolderId = 0;
		main = WindowLauncher.launch();
		BookmarkDao.addBookmark("Alpha", "http://127.0.0.1/a", 0);
		main.handleCommand(32772, null);
		// follow returns the activity that the main window started for the command above, cast
		// here to the bookmark manager.
		manager = (BookmarkActivity) WindowLauncher.follow(main);
		view = (BookmarkClientView) manager.getViewManager().getCurrentView();
	}

	/** Holds on the row at position and picks the menu item commandId. */
	private void longPressAndPick(int position, int commandId) throws Exception {
		ListView list = findList(view);
		View row = list.getAdapter().getView(position, null, list);
		// performLongPress is not public, so it is looked up on AbsListView and opened with
		// setAccessible; it receives the row, its position and its adapter id, just as a real long
		// press would.
		java.lang.reflect.Method press = AbsListView.class.getDeclaredMethod("performLongPress", View.class, int.class, long.class);
		press.setAccessible(true);
		press.invoke(list, row, position, list.getAdapter().getItemId(position));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView menu = (ListView) popup.getContentView().findViewById(R.id.context_menu_grid_view);
		// Scans the popup menu's adapter for the MxMenuItem with the wanted command id, clicks it
		// and idles so the action finishes before the caller checks; if nothing matches, the test
		// fails and names the id.
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (((MxMenuItem) menu.getAdapter().getItem(i)).getCommandId() == commandId) {
				menu.performItemClick(null, i, i);
				idle();
				return;
			}
		}
		throw new AssertionError("no menu item " + commandId);
	}

	@Test
	public void editFromMenuSavesTheChanges() throws Exception {
		longPressAndPick(0, R.id.bm_edit);
		BookmarkEditView edit = (BookmarkEditView) manager.getViewManager().getCurrentView();
		assertEquals("Alpha", edit.titleEdit.getText().toString());
		assertEquals("http://127.0.0.1/a", edit.urlEdit.getText().toString());
		edit.titleEdit.setText("Renamed");
		edit.urlEdit.setText("http://127.0.0.1/renamed");
		edit.findViewById(R.id.bm_ok).performClick();
		idle();
		// Editing updates the same row: exactly one row carries the new title and URL, and none is
		// left titled Alpha.
		assertEquals(1, BookmarkTest.rows("title=? AND url=?", "Renamed", "http://127.0.0.1/renamed"));
		assertEquals(0, BookmarkTest.rows("title=?", "Alpha"));
	}

	@Test
	public void deleteFromMenuRemovesTheRow() throws Exception {
		longPressAndPick(0, R.id.bm_delete);
		assertEquals(0, view.adapter.getCount());
		assertEquals(0, BookmarkTest.rows("title=?", "Alpha"));
	}

	@Test
	public void openInBackgroundAddsATabBehindTheCurrentOne() throws Exception {
		// Records the tab count and current index first; opening in the background must add one
		// tab and leave the current index unchanged.
		int tabs = main.getViewManager().getGroupCount();
		int current = main.getViewManager().getCurrentIndex();
		longPressAndPick(0, R.id.open_new_tab_in_url_background);
		assertEquals(tabs + 1, main.getViewManager().getGroupCount());
		assertEquals(current, main.getViewManager().getCurrentIndex());
	}

	@Test
	public void addToQuickDialFromMenu() throws Exception {
		longPressAndPick(0, R.id.add_quick_open);
		assertTrue(QuickDialDbWrapper.hasQuickDialUrl("http://127.0.0.1/a"));
	}

	@Test
	public void bottomBarNewFolderNewBookmarkAndBack() {
		manager.findViewById(R.id.bm_newfolder).performClick();
		idle();
		BookmarkEditView edit = (BookmarkEditView) manager.getViewManager().getCurrentView();
		edit.titleEdit.setText("Folder");
		edit.findViewById(R.id.bm_ok).performClick();
		idle();
		// The row saved from the new-folder editor has type 1, and the one saved from the
		// new-bookmark editor below has type 0.
		assertEquals(1, BookmarkTest.rows("title=? AND type=1", "Folder"));

		manager.findViewById(R.id.bm_addbookmark).performClick();
		idle();
		edit = (BookmarkEditView) manager.getViewManager().getCurrentView();
		edit.titleEdit.setText("Beta");
		edit.urlEdit.setText("http://127.0.0.1/b");
		edit.findViewById(R.id.bm_ok).performClick();
		idle();
		assertEquals(1, BookmarkTest.rows("title=? AND type=0", "Beta"));

		// Saving switches the manager back to its list, so the current view is fetched again
		// before the search. If several rows are titled Folder the last one wins, and if none is,
		// folderRow stays -1.
		view = (BookmarkClientView) manager.getViewManager().getCurrentView();
		int folderRow = -1;
		for (int i = 0; i < view.adapter.getCount(); i++) {
			Cursor c = (Cursor) view.adapter.getItem(i);
			if ("Folder".equals(c.getString(c.getColumnIndexOrThrow("title")))) {
				folderRow = i;
			}
		}
		ListView list = findList(view);
		list.performItemClick(list.getAdapter().getView(folderRow, null, list), folderRow, list.getAdapter().getItemId(folderRow));
		// Clicking a folder row moves the static currentFolderId off zero, and the return button
		// brings it back to the root.
		assertTrue(BookmarkClientView.currentFolderId != 0);
		manager.findViewById(R.id.tb_btn_return).performClick();
		idle();
		assertEquals(0, BookmarkClientView.currentFolderId);
	}

	@Test
	public void syncWhenSignedOutGoesToSignIn() {
		// With no account signed in, the sync button starts AccountActivity.
		manager.findViewById(R.id.bm_sync).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AccountActivity.class.getName(), next.getComponent().getClassName());
	}

	/**
	 * Depth-first search for the first ListView in the tree, the given view included, returning
	 * null if there is none; views that are not groups skip the loop because its condition checks
	 * instanceof.
	 */
	private static ListView findList(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView found = findList(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

}
