/*
 * Covers bookmarks end to end from the main window and the bookmark manager: saving the open page,
 * browsing into a folder and opening a bookmark, searching across folders, sorting and keeping the
 * chosen sort, and deleting a folder tree through BookmarkDao. Each test starts from a freshly
 * launched window with the static current folder reset to the root. Helpers find the first
 * AdapterView in the manager's tree, click rows through the adapter's own views, join titles from
 * a cursor and count rows in the bookmark table. rows is package-visible and is also used by
 * BookmarkMenuAndBarTest.
 */
package com.mx.garralia.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.WindowLauncher;
import com.mx.garralia.free.mx200000008316.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Adding a bookmark from the open page, the bookmark manager, and the store's rules. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkTest {
	private MxBrowserActivity main;

	@Before
	public void launch() {
		// The current folder id is static and outlives a test, so it is put back to the root
		// before each launch.
		BookmarkClientView.currentFolderId = 0;
		main = WindowLauncher.launch();
	}

	@Test
	public void addBookmarkForOpenPageSavesRow() {
		main.openUrl("http://127.0.0.1/page.html", true);
		shadowOf(Looper.getMainLooper()).idle();
		// The command starts an activity instead of showing the editor in place; the test reads
		// that intent, checks that it targets BookmarkActivity with the new flag set, and starts
		// it itself.
		main.handleCommand(32773, null);
		Intent add = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(BookmarkActivity.class.getName(), add.getComponent().getClassName());
		assertTrue(add.getBooleanExtra("new", false));

		BookmarkActivity activity = (BookmarkActivity) WindowLauncher.start(add);
		BookmarkEditView edit = (BookmarkEditView) activity.getViewManager().getCurrentView();
		// The editor arrives filled with the URL of the page opened above, so only the title has
		// to be typed.
		assertEquals("http://127.0.0.1/page.html", edit.urlEdit.getText().toString());
		edit.titleEdit.setText("Page");
		edit.findViewById(R.id.bm_ok).performClick();

		assertEquals(1, rows("url=? AND title=? AND type=0", "http://127.0.0.1/page.html", "Page"));
	}

	@Test
	public void managerBrowsesFolderAndOpensBookmark() {
		long folder = BookmarkDao.addFolder("News", 0);
		BookmarkDao.addBookmark("Inside", "http://127.0.0.1/inside", folder);
		BookmarkClientView view = openManager();
		AdapterView<?> list = findList(view);
		// At the root only the News folder shows, because Inside lives inside it; after the click
		// the list holds Inside alone.
		assertEquals(1, list.getAdapter().getCount());

		click(list, 0);
		assertEquals(folder, BookmarkClientView.currentFolderId);
		assertEquals("News", BookmarkClientView.currentFolderTitle);
		assertEquals(1, list.getAdapter().getCount());

		click(list, 0);
		// Opening a bookmark sends an OPEN_IN_NEW intent to MxBrowserActivity that carries the
		// bookmark's URL as its data.
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.mx.garralia.OPEN_IN_NEW", open.getAction());
		assertEquals("http://127.0.0.1/inside", open.getDataString());
		assertEquals(MxBrowserActivity.class.getName(), open.getComponent().getClassName());

		// goBack leaves the folder and restores the root id.
		view.goBack();
		assertEquals(0, BookmarkClientView.currentFolderId);
	}

	@Test
	public void managerLeavesNoClosedCursorManagedAfterOpeningAndLeavingAFolder() {
		// Entering a folder and going back replaces the manager's cursor, and every cursor still
		// registered with the activity must remain open.
		long folder = BookmarkDao.addFolder("News", 0);
		BookmarkDao.addBookmark("Inside", "http://127.0.0.1/inside", folder);
		BookmarkClientView view = openManager();
		click(findList(view), 0);
		view.goBack();
		// Android requeries the managed cursors when the screen is shown again; a closed one throws.
		for (Cursor managed : shadowOf(view.getActivity()).getManagedCursors()) {
			assertFalse(managed.isClosed());
		}
	}

	@Test
	public void managerSearchFindsBookmarksInAnyFolder() throws Exception {
		long folder = BookmarkDao.addFolder("Deep", 0);
		BookmarkDao.addBookmark("Kittens", "http://127.0.0.1/cats", folder);
		BookmarkDao.addBookmark("Dogs", "http://127.0.0.1/dogs", 0);
		BookmarkClientView view = openManager();
		// The term is lowercase and partial, and Kittens sits in a subfolder, so a single match
		// shows that the search ignores case and the current folder.
		view.searchInput.setText("kitt");
		// Results arrive asynchronously, so the loop sleeps and idles up to 100 times, about two
		// seconds, until the adapter holds one row.
		for (int i = 0; i < 100 && view.adapter.getCount() != 1; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Cursor found = view.adapter.getCursor();
		assertEquals(1, found.getCount());
		found.moveToFirst();
		assertEquals("Kittens", found.getString(found.getColumnIndexOrThrow("title")));
	}

	@Test
	public void sortMenuOrdersByTitleThenDescendingAndSaves() {
		BookmarkDao.addBookmark("Beta", "http://127.0.0.1/b", 0);
		BookmarkDao.addBookmark("Alpha", "http://127.0.0.1/a", 0);
		BookmarkDao.addBookmark("Gamma", "http://127.0.0.1/g", 0);
		BookmarkClientView view = openManager();
		// The first pick sorts by title ascending and a second pick of the same item flips to
		// descending; the last order is saved under bookmark_sort_type as title desc.
		MxMenuItemClick(view, R.id.bm_sort_alpha);
		assertEquals("Alpha,Beta,Gamma", titles(view.adapter.getCursor()));
		MxMenuItemClick(view, R.id.bm_sort_alpha);
		assertEquals("Gamma,Beta,Alpha", titles(view.adapter.getCursor()));
		assertEquals("title desc", android.preference.PreferenceManager
				.getDefaultSharedPreferences(main).getString("bookmark_sort_type", null));
	}

	@Test
	public void deletingFolderRemovesItsWholeTree() {
		long top = BookmarkDao.addFolder("Top", 0);
		long sub = BookmarkDao.addFolder("Sub", top);
		BookmarkDao.addBookmark("Leaf", "http://127.0.0.1/leaf", sub);
		BookmarkDao.addBookmark("Kept", "http://127.0.0.1/kept", 0);
		Cursor c = BookmarkDao.queryById(sub);
		c.moveToFirst();
		// level counts depth: Sub, one folder below a folder at the root, reports 2.
		assertEquals(2, c.getInt(c.getColumnIndexOrThrow("level")));
		c.close();

		// Removing Top also removes Sub and Leaf, so the four rows drop to one: Kept at the root.
		BookmarkDao.deleteBookmarkTree(top);
		assertEquals(1, BookmarkDao.countBookmarks());
		assertEquals(1, rows("title=?", "Kept"));
	}

	private BookmarkClientView openManager() {
		main.handleCommand(32772, null);
		BookmarkActivity activity = (BookmarkActivity) WindowLauncher.follow(main);
		return (BookmarkClientView) activity.getViewManager().getCurrentView();
	}

	/**
	 * Calls the sort menu's listener directly with the item found by id, so no popup has to be
	 * opened.
	 */
	private static void MxMenuItemClick(BookmarkClientView view, int id) {
		view.sortMenu.listener.onMxMenuItemClick(view.sortMenu.findItemById(id), null);
	}

	/**
	 * Builds the row view from the adapter and passes it with its position and adapter id to
	 * performItemClick, which calls the list's click listener as a tap would.
	 */
	private static void click(AdapterView<?> list, int position) {
		View row = list.getAdapter().getView(position, null, (ViewGroup) list);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
	}

	/**
	 * Depth-first search that returns the first AdapterView, the given view included, or null when
	 * the tree has none.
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

	/**
	 * Joins every row's title with commas in cursor order, for example Alpha,Beta,Gamma; an empty
	 * cursor gives an empty string.
	 */
	private static String titles(Cursor c) {
		StringBuilder b = new StringBuilder();
		for (boolean more = c.moveToFirst(); more; more = c.moveToNext()) {
			b.append(b.length() > 0 ? "," : "").append(c.getString(c.getColumnIndexOrThrow("title")));
		}
		return b.toString();
	}

	/**
	 * Counts bookmark-table rows that match a where clause whose ? placeholders are bound from
	 * args; a null where counts every row, and the cursor is closed in all cases.
	 */
	static int rows(String where, String... args) {
		Cursor c = com.mx.garralia.BrowserDatabase.getInstance().getCurrentDatabase()
				.query("bookmark", null, where, args, null, null, null);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}
}
