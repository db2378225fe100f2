/*
 * Exercises the floating toolbar, drawn stroke gestures, edge swipes and long press on the page of
 * the launched activity. The stroke helper turns coordinate pairs into a full down, move and up
 * touch sequence, and idleFor advances the main looper's clock so delayed toolbar messages run.
 * Results are read from the view manager's current ClientView and tab count, and menus from the
 * latest popup window.
 */
package com.mx.garralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.mx.braretro.ClientView;
import com.mx.braretro.MxMenuItem;
import com.mx.garralia.baseui.FloatToolbar;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.multiplesdk.MxWebClientView;
import com.mx.garralia.navigation.MxHomeView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** Floating toolbar buttons and hiding, drawn gestures, edge swipes, long press on the page. */
@RunWith(RobolectricTestRunner.class)
public class FloatToolbarAndGesturesTest {

	private static MxBrowserActivity openPage(String url) throws Exception {
		MxBrowserActivity activity = WindowLauncher.launch();
		activity.openUrl(url); // into the home tab, so back returns to the home view
		WindowLauncher.idle();
		return activity;
	}

	private static ClientView current(MxBrowserActivity activity) {
		return activity.getViewManager().getCurrentView();
	}

	private static View button(FloatToolbar bar, int index) {
		// Each toolbar child is a wrapper group whose first child is the clickable button.
		return ((ViewGroup) bar.getChildAt(index)).getChildAt(0);
	}

	private static void idleFor(long ms) {
		// Runs main looper messages due within the given time, which is how the timed fade of the
		// toolbar is reached without waiting in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A finger down at the first point, moved through the others 100 ms apart, lifted at the last. */
	private static void stroke(View view, long downTime, int... xy) {
		// xy holds x,y pairs; for 100,100,100,160 n is 2, so the finger goes down at (100,100) at
		// downTime, moves to (100,160) at downTime+100 and lifts there at downTime+200.
		view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
		int n = xy.length / 2;
		for (int i = 1; i < n; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 100 * i, MotionEvent.ACTION_MOVE, xy[2 * i], xy[2 * i + 1], 0));
		}
		// The up event repeats the last point, so the final move and the lift share coordinates.
		view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 100 * n, MotionEvent.ACTION_UP, xy[2 * n - 2], xy[2 * n - 1], 0));
		WindowLauncher.idle();
	}

	@Test
	public void floatToolbarButtonsGoBackForwardAndShowTheWindows() throws Exception {
		MxBrowserActivity activity = openPage("http://example.com/");
		ClientView page = current(activity);
		FloatToolbar bar = activity.container.toolbar;
		// Six buttons; this test uses 0 for back, 1 for forward and 4 for the windows view.
		assertEquals(6, bar.getChildCount());
		button(bar, 0).performClick();
		assertTrue(current(activity) instanceof MxHomeView);
		button(bar, 1).performClick();
		// assertSame shows forward returns to the same ClientView object rather than a new one.
		assertSame(page, current(activity));
		// Passing true here gives a second tab, which is why the windows view below counts two.
		activity.openUrl("http://example.com/two", true);
		WindowLauncher.idle();
		button(bar, 4).performClick(); // the windows of the two tabs
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		Gallery windows = WindowLauncher.find(popup.getContentView(), Gallery.class, new ArrayList<Gallery>()).get(0);
		assertEquals(2, windows.getAdapter().getCount());
	}

	@Test
	public void floatToolbarFadesOutAndADragInFullScreenRevealsIt() throws Exception {
		MxBrowserActivity activity = openPage("http://example.com/");
		FloatToolbar bar = activity.container.toolbar;
		// The same command the window modes test uses to toggle full screen, where the floating
		// bar is shown.
		activity.handleCommand(32795, null);
		assertEquals(View.VISIBLE, bar.getVisibility());
		idleFor(4000); // 65537 after 3 s starts the fade, 65538 at its end hides the bar
		assertEquals(View.INVISIBLE, bar.getVisibility());
		// A 60 px downward drag on the page in full screen brings the hidden bar back.
		stroke(activity.container.getView(), SystemClock.uptimeMillis(), 100, 100, 100, 160);
		assertEquals(View.VISIBLE, bar.getVisibility());
	}

	@Test
	public void drawnStrokesOpenAndCloseTabs() throws Exception {
		MxBrowserActivity activity = WindowLauncher.launch();
		View page = activity.container.getView();
		// Points go up 100 px and back down; the new tab becomes current, hence index 1.
		stroke(page, SystemClock.uptimeMillis(), 160, 300, 160, 200, 160, 300); // up, down: new tab
		assertEquals(2, activity.getViewManager().getGroupCount());
		assertEquals(1, activity.getViewManager().getCurrentIndex());
		// Down 100 px, then right 100 px, closes the current tab and leaves one.
		stroke(page, SystemClock.uptimeMillis(), 100, 100, 100, 200, 200, 200); // down, right: close tab
		assertEquals(1, activity.getViewManager().getGroupCount());
	}

	@Test
	public void gestureMatchingNeedsTwoKnownStrokesAndStraightLines() throws Exception {
		MxBrowserActivity activity = WindowLauncher.launch();
		assertEquals(5, GestureStore.getGestures().size());
		// handleGesture takes stroke codes directly, bypassing touch recognition; the tab count is
		// the observable because only the up-down gesture adds a tab.
		GestureCommandHandler gestures = new GestureCommandHandler(activity.container);
		gestures.handleGesture(Arrays.asList(3)); // one stroke runs nothing
		assertEquals(1, activity.getViewManager().getGroupCount());
		gestures.handleGesture(Arrays.asList(3, 7, 2)); // unknown codes are skipped: U-D
		assertEquals(2, activity.getViewManager().getGroupCount());
		gestures.handleGesture(Arrays.asList(0, 2, 1)); // R-D-L is no gesture
		assertEquals(2, activity.getViewManager().getGroupCount());
		// Up then down drawn at 45 degrees is bent, not straight: no command.
		stroke(activity.container.getView(), SystemClock.uptimeMillis(), 100, 300, 160, 240, 220, 300);
		assertEquals(2, activity.getViewManager().getGroupCount());
	}

	@Test
	public void edgeSwipesGoBackAndForward() throws Exception {
		MxBrowserActivity activity = openPage("http://example.com/");
		ClientView page = current(activity);
		View view = activity.container.getView();
		// Down times start a second ahead of now and the second swipe a further second later, so
		// the two strokes have separate times.
		long t = SystemClock.uptimeMillis() + 1000;
		// Starts 20 px from the left edge and moves 240 px right with 5 px of vertical drift,
		// still counted as a horizontal swipe.
		stroke(view, t, 20, 200, 140, 205, 260, 205); // to the right: back
		assertTrue(current(activity) instanceof MxHomeView);
		stroke(view, t + 1000, 260, 200, 140, 205, 20, 205); // to the left: forward
		assertSame(page, current(activity));
	}

	@Test
	public void longPressOnThePageOpensItsContextMenu() throws Exception {
		MxBrowserActivity activity = openPage("http://example.com/");
		WebView webView = ((MxWebClientView) current(activity)).getWebView();
		// An unknown hit type with no extra makes the press land on no link or image, so the
		// blank-page menu is expected.
		shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
		webView.setFocusableInTouchMode(true);
		// The web view must hold focus for the press to reach it; the assert fails early if focus
		// is refused.
		assertTrue(webView.requestFocus());
		Rect rect = new Rect();
		activity.container.getView().getGlobalVisibleRect(rect);
		long t = SystemClock.uptimeMillis();
		// Only a down event is sent; advancing the clock a second with the finger still down lets
		// the long press fire.
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0));
		idleFor(1000);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView menu = WindowLauncher.find(popup.getContentView(), ListView.class, new ArrayList<ListView>()).get(0);
		assertEquals(5, menu.getAdapter().getCount()); // the blank-page menu
		assertEquals(R.id.menu_tab_page_properties, ((MxMenuItem) menu.getAdapter().getItem(3)).getCommandId());
	}
}
