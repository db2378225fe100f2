/*
 * Tests for the home view's quick dial grid, its add and edit forms, the web navigation page and
 * the full-screen web app activity. The helpers write dials through QuickDialDbWrapper and read
 * them back in two ways: from the grid's adapter, whose last item is always the add tile, or as
 * raw mxquickdial rows. The tests call idle() after each action that posts work to the main
 * looper, because broadcasts, page loads and reloads of the grid take effect only when the looper
 * runs. Activities that a click starts are taken from the shadow application's queue and brought
 * up with WindowLauncher.start, so each step runs on a real instance of the next screen.
 */
package com.mx.garralia.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.mx.braretro.MxBroadcastManager;
import com.mx.garralia.AppConfig;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.WindowLauncher;
import com.mx.garralia.free.mx200000008316.R;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** Reload, edit, add by hand, drag and delete, web navigation, full-screen app. */
@RunWith(RobolectricTestRunner.class)
public class HomePageJobsTest {

	private static void idle() {
		// Runs the main looper's tasks that are due now; without it, posted reloads and page
		// callbacks would not have happened when the assertions run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static MxHomeView home(MxBrowserActivity browser) {
		// The cast holds only while the home view is the current view, as it is just after launch.
		return (MxHomeView) browser.getViewManager().getCurrentView();
	}

	/** The dial URLs in the order the grid shows them (the add tile left out). */
	private static List<String> shownUrls(MxHomeView home) {
		List<String> urls = new ArrayList<String>();
		// Stops one short of the count because the last adapter item is the add tile, which has no
		// dial URL.
		for (int i = 0; i < home.gridView.getAdapter().getCount() - 1; i++) {
			// getView with a null convertView builds a fresh MxHomeView$QuickDialItem for each
			// position, so the URLs come in the adapter's order.
			urls.add(((MxHomeView$QuickDialItem) home.gridView.getAdapter().getView(i, null, home.gridView)).url);
		}
		return urls;
	}

	private static int addDial(MxHomeView home, String title, String url, int source) {
		// Position max + 1 puts the new dial after every existing one. refreshCursor makes the
		// grid show it at once, and the returned row id is cut down to int for the row(id)
		// lookups.
		long id = QuickDialDbWrapper.insertQuickDial(title, url, null, null, source, QuickDialDbWrapper.getMaxPosition() + 1);
		home.refreshCursor();
		return (int) id;
	}

	private static String[] row(int id) {
		Cursor c = com.mx.garralia.BrowserDatabase.getInstance().getCurrentDatabase().rawQuery(
				"select title, url, source from mxquickdial where _id=?", new String[] {String.valueOf(id)});
		// Null when no row has that id. Values are read as strings, so the source column is
		// compared with "2" and not with 2.
		String[] row = c.moveToFirst() ? new String[] {c.getString(0), c.getString(1), c.getString(2)} : null;
		c.close();
		return row;
	}

	/**
	 * Depth-first search that returns the first WebView found in child order, or null when the
	 * tree holds none.
	 */
	private static WebView findWebView(View root) {
		if (root instanceof WebView) {
			return (WebView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				WebView found = findWebView(((ViewGroup) root).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void reloadOnPackageRemovedShowsNewDialsAndDropsOrphanedAddonDials() {
		MxHomeView home = home(WindowLauncher.launch());
		DragGridView before = home.gridView;
		// A source-6 dial whose URL is a package-style name, next to an ordinary source-2 web
		// dial; after the removal broadcast only the web dial should remain.
		QuickDialDbWrapper.insertQuickDial("Gone", "com.example.gone.addon", null, null, 6, QuickDialDbWrapper.getMaxPosition() + 1);
		QuickDialDbWrapper.insertQuickDial("News", "http://news.example/", null, null, 2, QuickDialDbWrapper.getMaxPosition() + 1);
		MxBroadcastManager.getInstance().sendBroadcast(new Intent("com.mx.garralia.addon.PACKAGE_REMOVED"));
		idle();
		// Compares references: the reload builds a new grid view rather than updating the old one.
		assertTrue(home.gridView != before);
		List<String> urls = shownUrls(home);
		assertEquals("http://news.example/", urls.get(urls.size() - 1));
		assertFalse(urls.contains("com.example.gone.addon"));
		assertFalse(QuickDialDbWrapper.hasQuickDialUrl("com.example.gone.addon"));
	}

	@Test
	public void addTileLeadsToTheManualFormWhichStoresTheDial() {
		MxHomeView home = home(WindowLauncher.launch());
		int last = home.gridView.getAdapter().getCount() - 1;
		// The last position is the add tile; clicking it queues the MxAddActivity start that the
		// next line picks up.
		home.gridView.performItemClick(home.gridView.getAdapter().getView(last, null, home.gridView), last, last);
		MxAddActivity chooser = (MxAddActivity) WindowLauncher.start(shadowOf(app()).getNextStartedActivity());
		chooser.findViewById(R.id.quick_dial_add_manually).performClick();
		MxAddManuallyActivity form = (MxAddManuallyActivity) WindowLauncher.start(shadowOf(app()).getNextStartedActivity());

		form.urlEdit.setText("example.org");
		form.findViewById(R.id.quick_dial_save).performClick();
		assertNotNull(form.titleEdit.getError());
		// A URL without a title is refused: the title field shows an error and the form stays
		// open.
		assertFalse(form.isFinishing());

		form.titleEdit.setText("Example");
		form.findViewById(R.id.quick_dial_save).performClick();
		assertTrue(form.isFinishing());
		assertEquals(2, shadowOf(form).getResultCode());
		assertTrue(QuickDialDbWrapper.hasQuickDialUrl("http://example.org"));
		// onResume is called directly so the home view reads the new row from the database again.
		home.onResume();
		idle();
		// the dial has no icon: its off-screen thumbnail load finishes and is drawn a second later
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		List<String> urls = shownUrls(home);
		assertEquals("http://example.org", urls.get(urls.size() - 1));
	}

	@Test
	public void itemMenuEditChangesTitleAndUrlAndMakesTheDialAUserDial() {
		MxHomeView home = home(WindowLauncher.launch());
		int id = addDial(home, "Old", "http://old.example/", 3);
		// Count minus 2 is the dial just added, because it sits last, just before the add tile.
		int position = home.gridView.getAdapter().getCount() - 2;
		home.gridView.itemMenu.setPosition(position);
		shadowOf(app()).clearNextStartedActivities();
		// With the menu's position set, the edit button starts an EDIT_QUICKDIAL intent that
		// carries the dial, and the form opens filled with its old title and URL.
		home.gridView.popupWindow.getContentView().findViewById(R.id.btn_quickdial_edit).performClick();
		Intent edit = shadowOf(app()).getNextStartedActivity();
		assertEquals("com.mx.quickdial.EDIT_QUICKDIAL", edit.getAction());
		MxAddManuallyActivity form = (MxAddManuallyActivity) WindowLauncher.start(edit);
		assertEquals("Old", form.titleEdit.getText().toString());
		assertEquals("http://old.example/", form.urlEdit.getText().toString());

		form.titleEdit.setText("New");
		form.urlEdit.setText("new.example");
		form.findViewById(R.id.quick_dial_save).performClick();
		assertEquals(2, shadowOf(form).getResultCode());
		String[] row = row(id);
		assertEquals("New", row[0]);
		assertEquals("http://new.example", row[1]);
		assertEquals("2", row[2]);
	}

	@Test
	public void dropMovesTheDialAndDeleteSparesLockedDials() {
		MxHomeView home = home(WindowLauncher.launch());
		addDial(home, "A", "http://a.example/", 2);
		addDial(home, "B", "http://b.example/", 2);
		List<String> start = shownUrls(home);
		int b = start.indexOf("http://b.example/");

		// Dropping b on position 0 should give the old order with b removed and put back at the
		// front, as the next two lines build it.
		home.gridView.dragListener.onDrop(b, 0);
		List<String> moved = new ArrayList<String>(start);
		moved.add(0, moved.remove(b));
		assertEquals(moved, shownUrls(home));

		home.gridView.deleteListener.onDelete(moved.indexOf("mx://webnav"));
		assertEquals(moved, shownUrls(home));
		home.gridView.deleteListener.onDelete(moved.indexOf("http://a.example/"));
		moved.remove("http://a.example/");
		assertEquals(moved, shownUrls(home));
		assertFalse(QuickDialDbWrapper.hasQuickDialUrl("http://a.example/"));
		// A delete also takes the grid out of editing mode.
		assertFalse(home.gridView.isEditing());
	}

	/** The day-mode script comes after the page; the page's own address is kept as Android keeps it. */
	@Test
	public void webNavigationTabShowsTheBundledPageAndOpensLinksInTheCurrentTab() throws Exception {
		MxBrowserActivity browser = WindowLauncher.launch();
		new File(AppConfig.getInstance().getNewNavPath()).delete();
		browser.openUrl("mx://webnav");
		idle();
		MxWebNavigationView nav = (MxWebNavigationView) browser.getViewManager().getCurrentView();
		WebView web = findWebView(nav);
		File page = new File(AppConfig.getInstance().getLoadNavPath());
		assertEquals("file://" + page.getAbsolutePath(), shadowOf(web).getLastLoadedUrl());
		InputStream raw = app().getResources().openRawResource(R.raw.web_navigation);
		assertEquals(new String(raw.readAllBytes(), "UTF-8"), new String(Files.readAllBytes(page.toPath()), "UTF-8"));
		raw.close();

		shadowOf(app()).clearNextStartedActivities();
		// A link on the navigation page is not loaded in place. It becomes an OPEN_CURRENT intent
		// sent to MxBrowserActivity, with the link as its data.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://news.example/today"));
		Intent open = shadowOf(app()).getNextStartedActivity();
		assertEquals("com.mx.garralia.OPEN_CURRENT", open.getAction());
		assertEquals("http://news.example/today", open.getDataString());
		assertEquals(MxBrowserActivity.class.getName(), open.getComponent().getClassName());

		shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://tides.example/harbour"));
		// A long press on a link hit shows a popup menu with four items; choosing add_quick_open
		// stores the link as a quick dial.
		assertTrue(web.performLongClick());
		ListView menu = WindowLauncher.find(shadowOf(app()).getLatestPopupWindow().getContentView(), ListView.class, new ArrayList<ListView>()).get(0);
		assertEquals(4, menu.getAdapter().getCount());
		WindowLauncher.clickMenuItem(browser, menu, R.id.add_quick_open);
		assertTrue(QuickDialDbWrapper.hasQuickDialUrl("http://tides.example/harbour"));

		// The section that holds the page can be emptied.
		((NavCategoryItemView) web.getParent()).setContentView(null);
		// setContentView(null) on the category item detaches the web view, leaving it with no
		// parent.
		assertNull(web.getParent());
	}

	@Test
	public void fullScreenWebAppLoadsInPlaceWithItsProgressBarAndClosesOnBack() {
		WindowLauncher.main();
		Intent intent = new Intent(app(), MxFullscreenWebviewActivity.class);
		intent.putExtra("url", "http://apps.example/webapp/app/3.html");
		intent.putExtra("orientation", 5);
		MxFullscreenWebviewActivity screen = (MxFullscreenWebviewActivity) WindowLauncher.start(intent);
		// The orientation extra 5 ends up as SCREEN_ORIENTATION_PORTRAIT in the activity's
		// requested orientation.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
		assertEquals("http://apps.example/webapp/app/3.html", shadowOf(screen.webView).getLastLoadedUrl());
		// The progress bar and the web view share one parent, so the bar is drawn over the page.
		assertTrue(screen.progressBar.getParent() == screen.webView.getParent());

		assertEquals(View.INVISIBLE, screen.progressBar.getVisibility());
		shadowOf(app()).clearNextStartedActivities();
		assertTrue(shadowOf(screen.webView).getWebViewClient().shouldOverrideUrlLoading(screen.webView, "http://apps.example/webapp/app/4.html"));
		assertEquals("http://apps.example/webapp/app/4.html", shadowOf(screen.webView).getLastLoadedUrl());
		// The bar stays invisible after the first load and becomes visible when a new load starts
		// in place; no other activity is started for the link.
		assertEquals(View.VISIBLE, screen.progressBar.getVisibility());
		assertNull(shadowOf(app()).getNextStartedActivity());

		assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// The back key is consumed and it finishes the activity.
		assertTrue(screen.isFinishing());
	}
}
