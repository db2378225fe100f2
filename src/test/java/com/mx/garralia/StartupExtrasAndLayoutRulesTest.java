/*
 * Robolectric tests that launch the browser through WindowLauncher and check three things: the
 * vote prompt, the order in which closed tabs reopen, and how layout modes show or hide the
 * toolbars. The vote tests set up state before launch. They write the day count, register a
 * package named com.android.vending with the shadow package manager and, in one test, start
 * StubServer. The other tests act on the running MxBrowserActivity through handleCommand and
 * BrowserPreferences. BrowserPreferences and the static AppConfig.voteUrl are shared by every
 * test, so a test that changes voteUrl puts it back afterwards.
 */
package com.mx.garralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mx.braretro.ClientView;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.navigation.MxHomeView;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Vote prompt, reopening closed tabs; rules of the layout modes. */
@RunWith(RobolectricTestRunner.class)
public class StartupExtrasAndLayoutRulesTest {

	/**
	 * The view the view manager shows now; callers cast it to BrowserTab or check it against
	 * MxHomeView, so it must be read only after the work the last action posted has run.
	 */
	private static ClientView current(MxBrowserActivity activity) {
		return activity.getViewManager().getCurrentView();
	}

	@Test
	public void votePromptAfterAWeekOfUseRecordsTheVoteWithTheServer() throws Exception {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		// Written with commit() to the default shared preferences before launch, so the launch
		// reads six and its own new day brings the total up.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("browser_vote_total_days", 6).commit();
		PackageInfo market = new PackageInfo();
		market.packageName = "com.android.vending";
		shadowOf(app.getPackageManager()).installPackage(market);

		// The prompt may be the first activity shown, or it may be started after launch; in the
		// second case the test waits for an activity start to be queued and then follows it.
		Activity shown = WindowLauncher.main(); // a new day of use makes seven
		if (!(shown instanceof VoteDialogActivity)) {
			StubJobs.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
			shown = WindowLauncher.follow(shown);
		}
		assertTrue(String.valueOf(shown), shown instanceof VoteDialogActivity);
		shown.findViewById(R.id.btn_to_vote).performClick();
		assertTrue(shown.isFinishing());
		// The vote reaches the server off the main thread, so the test polls voteUrl until the
		// server reports "1" and only then asserts it.
		StubJobs.waitFor(() -> "1".equals(StubJobs.fetch(AppConfig.voteUrl, null)));
		assertEquals("1", StubJobs.fetch(AppConfig.voteUrl, null));
		assertEquals(1, BrowserPreferences.getInstance().getInt("browser_is_voted", 0));
		// Besides finishing, the vote button starts an activity whose data is the market details
		// URL for com.mx.garralia.
		assertEquals("market://details?id=com.mx.garralia", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void votePromptStaysHiddenWhenTheServerAnswersWithAPage() throws Exception {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo market = new PackageInfo();
		market.packageName = "com.android.vending";
		shadowOf(app.getPackageManager()).installPackage(market);
		MxBrowserActivity activity = WindowLauncher.launch(); // the first day of use
		// The total is set after launch and then reloaded, so shouldShowVoteDialog sees seven days
		// without a launch counting another day.
		BrowserPreferences.getInstance().putInt("browser_vote_total_days", 7);
		BrowserPreferences.getInstance().load();
		String voteUrl = AppConfig.voteUrl;
		// AppConfig.voteUrl is static and shared by every test, so the finally block restores it
		// even when the assertion fails.
		AppConfig.voteUrl = "http://example.com/vote.php";
		try {
			assertFalse(VoteDialogActivity.shouldShowVoteDialog(activity));
		} finally {
			AppConfig.voteUrl = voteUrl;
		}
	}

	@Test
	public void closedTabsReopenLastClosedFirst() throws Exception {
		MxBrowserActivity activity = WindowLauncher.launch();
		activity.openUrl("http://a.example/", true);
		activity.openUrl("http://b.example/", true);
		// Lets both tabs finish opening before the close commands act on the current tab.
		WindowLauncher.idle();
		activity.handleCommand(32797, null); // closes b
		activity.handleCommand(32797, null); // closes a
		// Both opened tabs are closed and only the group that existed at launch is left.
		assertEquals(1, activity.getViewManager().getGroupCount());
		activity.handleCommand(R.id.gesture_undo_close_tab, null);
		WindowLauncher.idle();
		// Reopening works last-in, first-out: the tab closed second, a, comes back first, and b
		// follows.
		assertEquals("http://a.example/", ((BrowserTab) current(activity)).getUrl());
		activity.handleCommand(R.id.gesture_undo_close_tab, null);
		WindowLauncher.idle();
		assertEquals("http://b.example/", ((BrowserTab) current(activity)).getUrl());
		activity.handleCommand(R.id.gesture_undo_close_tab, null); // nothing left to reopen
		// 1 group left after the closes, plus 2 reopened, gives 3: an undo with an empty closed
		// list adds no group.
		assertEquals(3, activity.getViewManager().getGroupCount());
	}

	@Test
	public void floatingLayoutHidesTheBottomBarAndItsToolbarGoesHomeAndShowsOnRelease() throws Exception {
		MxBrowserActivity activity = WindowLauncher.launch();
		activity.openUrl("http://example.com/");
		WindowLauncher.idle();
		BrowserPreferences.getInstance().putString("layout_mode", "2");
		// load() applies the mode that was just put; mode "2" hides the bottom bar and keeps the
		// floating toolbar invisible until a tap.
		BrowserPreferences.getInstance().load();
		assertEquals(View.GONE, activity.bottomToolBar.getVisibility());
		assertEquals(View.INVISIBLE, activity.container.toolbar.getVisibility());
		// A tap on the page shows the floating toolbar in this mode, not only in full screen.
		View page = activity.container.getView();
		long t = SystemClock.uptimeMillis();
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// A down and an up at the same point, 50 ms apart, form a tap that the page view receives.
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		assertEquals(View.VISIBLE, activity.container.toolbar.getVisibility());
		((ViewGroup) activity.container.toolbar.getChildAt(4)).getChildAt(0).performClick(); // home
		WindowLauncher.idle();
		// The home button is the first child of the toolbar's fifth child (index 4); pressing it
		// replaces the current view with the home view.
		assertTrue(current(activity) instanceof MxHomeView);
		// Full screen keeps the bottom bar hidden whatever the layout mode.
		activity.handleCommand(32795, null);
		// The layout mode is applied again after the command, and the bottom bar still stays gone.
		MxBrowserActivity.applyLayoutMode(activity, 0);
		assertEquals(View.GONE, activity.bottomToolBar.getVisibility());
	}
}
