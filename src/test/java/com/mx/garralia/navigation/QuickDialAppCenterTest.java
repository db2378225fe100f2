/*
 * Drives the home tab of a launched browser window through Robolectric. It reads the quick-dial
 * grid's adapter, builds tiles with getView and clicks them, then reads which activity each click
 * started from the shadow application. Dials are added straight into the quick-dial table, and the
 * home view is resumed so the grid reloads before any clicks. The app-center test seeds the
 * default shared preferences with category and app JSON, polls until the activity has loaded both,
 * and then adds an app and checks the table.
 */
package com.mx.garralia.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.WindowLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home tab's quick dials, their click routing, and the native app center. */
@RunWith(RobolectricTestRunner.class)
public class QuickDialAppCenterTest {

	/**
	 * Assumes the launched window's current view is the home tab; any other view makes the cast
	 * fail.
	 */
	private static MxHomeView home(Activity activity) {
		return (MxHomeView) ((MxBrowserActivity) activity).getViewManager().getCurrentView();
	}

	/**
	 * Builds a fresh tile (null convert view) for the position, clicks it through the grid, then
	 * idles the main looper so posted click work runs. getNextStartedActivity takes the intent off
	 * the shadow's queue, so each call sees only the newest start, or null if the click started
	 * nothing.
	 */
	private static Intent click(MxHomeView home, int position) {
		View tile = home.gridView.getAdapter().getView(position, null, home.gridView);
		home.gridView.performItemClick(tile, position, position);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void homeTabShowsDefaultDialsInStoredOrder() {
		MxHomeView home = home(WindowLauncher.main());
		// Three adapter entries: the two stored dials checked below plus the last tile, which the
		// next test shows opens MxAddActivity.
		assertEquals(3, home.gridView.getAdapter().getCount());
		MxHomeView$QuickDialItem first = (MxHomeView$QuickDialItem) home.gridView.getAdapter().getView(0, null, home.gridView);
		MxHomeView$QuickDialItem second = (MxHomeView$QuickDialItem) home.gridView.getAdapter().getView(1, null, home.gridView);
		assertEquals("http://apps.example/webapp/", first.url);
		assertEquals("mx://webnav", second.url);
		assertEquals(first.title.getContext().getString(com.mx.garralia.free.mx200000008316.R.string.nav_category_web_title), second.title.getText().toString());
	}

	@Test
	public void dialClickRoutesByStoredSource() {
		MxHomeView home = home(WindowLauncher.main());
		// A position one past the current maximum puts the new dial after every stored one, so it
		// sits at count - 2, just before the add tile. The 5 passed here comes back as the
		// "orientation" extra.
		QuickDialDbWrapper.insertQuickDial("Game", "http://fun.example/game", null, null, 5, QuickDialDbWrapper.getMaxPosition() + 1);
		// onResume reloads the grid from the table; without it the count below would still be 3
		// and the clicks would miss the new dial.
		home.onResume();
		shadowOf(Looper.getMainLooper()).idle();
		int count = home.gridView.getAdapter().getCount();

		Intent fullScreen = click(home, count - 2);
		assertEquals(MxFullscreenWebviewActivity.class.getName(), fullScreen.getComponent().getClassName());
		assertEquals("http://fun.example/game", fullScreen.getStringExtra("url"));
		assertEquals(5, fullScreen.getIntExtra("orientation", 0));

		assertEquals(MxAppCenterActivity4JS.class.getName(), click(home, 0).getComponent().getClassName());
		assertEquals(MxAddActivity.class.getName(), click(home, count - 1).getComponent().getClassName());
	}

	@Test
	public void appCenterListsCategoriesAndAddsAppToQuickDial() throws Exception {
		Activity browser = WindowLauncher.main();
		String lang = browser.getResources().getConfiguration().locale.getLanguage();
		PreferenceManager.getDefaultSharedPreferences(browser).edit()
				.putString("sorts" + lang, "{\"appcate\":[{\"cateid\":7,\"title\":\"Games\"},{\"cateid\":9,\"title\":\"News\"}]}")
				.putString("sort7", "{\"apps\":[{\"icon\":\"\",\"appname\":\"Chess\",\"desc\":\"Play chess\",\"url\":\"http://fun.example/chess\",\"screen\":\"fullv\",\"rating\":4}]}")
				.commit();
		MxAppCenterActivity center = Robolectric.buildActivity(MxAppCenterActivity.class).setup().get();
		// Waits at most 10 seconds. Each pass idles the main looper and sleeps 50 ms, and the loop
		// leaves once two categories are known and category 7's adapter holds the one app from
		// "sort7". On timeout the asserts below fail.
		long end = System.currentTimeMillis() + 10000;
		ListView list = null;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (center.categoryIds.size() == 2 && ((AppCenterAdapter) center.adapters.get(7)).getCount() == 1) {
				break;
			}
			Thread.sleep(50);
		}
		assertEquals("Games", center.adapter.getTitles().get(0));
		assertEquals("News", center.adapter.getTitles().get(1));
		AppCenterAdapter games = (AppCenterAdapter) center.adapters.get(7);
		assertEquals(1, games.getCount());
		// Clicking the row's add layout writes the app's url into the quick-dial table, which
		// hasQuickDialUrl then finds.
		AppCenterItemView row = (AppCenterItemView) games.getView(0, null, new ListView(center));
		row.findViewById(com.mx.garralia.free.mx200000008316.R.id.nav_app_add_img_layout).performClick();
		assertTrue(QuickDialDbWrapper.hasQuickDialUrl("http://fun.example/chess"));
	}
}
