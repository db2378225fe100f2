/*
 * Drives the reader through its display WebView, its pull-to-refresh view, the "readmode" and
 * "readnext" JS objects and the scripts recorded by HostWebView. Each reader starts from a browser
 * window the same way as in the paging test. The main field keeps one window per test, so a
 * command sent before openReader, or a second openReader call, acts on the same window and its
 * preferences.
 */
package com.mx.garralia.readmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.mx.braretro.MxToolBar;
import com.mx.cyvonor.JsInterface;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.WindowLauncher;
import com.mx.garralia.free.mx200000008316.R;

import com.mx.garralia.host.HostWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What the reader does with links, taps, read.html's actions, night mode and font size. */
@RunWith(RobolectricTestRunner.class)
public class ReadModeReaderTest {
	private MxBrowserActivity main;

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** From the launched browser: a readable page with a next page, toolbar button 3, the reader. */
	private ReadModeActivity openReader() {
		// Reuses a window launched earlier in the same test, so its state carries into the reader.
		if (main == null) {
			main = WindowLauncher.launch();
		}
		main.openUrl("http://example.com/story", true);
		idle();
		((ReadModeDetectJsObj) JsInterface.getInstance().getJsObject("readdetect"))
				.onReadingMode("<p>One</p>", "http://example.com/story?page=2");
		idle();
		((MxToolBar) main.findViewById(R.id.mx_tool_bar)).getChildAt(3).performClick();
		idle();
		// The started intent is consumed here, so a test that checks a later start sees only its
		// own.
		Intent read = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ReadModeActivity reader = Robolectric.buildActivity(ReadModeActivity.class, read).setup().get();
		idle();
		return reader;
	}

	/**
	 * read.html's "readmode" object, which holds the page body, night mode and the font-size and
	 * paging actions.
	 */
	private static ReadModeJsObj page() {
		return (ReadModeJsObj) JsInterface.getInstance().getJsObject("readmode");
	}

	private static void nextPageReports(String body, String next) {
		((ReadModeNextJsObj) JsInterface.getInstance().getJsObject("readnext")).onReadingMode(body, next);
		idle();
	}

	/**
	 * The last javascript: string run on the display view, as recorded by HostWebView.
	 */
	private static String lastScript(ReadModeActivity reader) {
		return HostWebView.of((WebView) reader.mDisplayWebView).getLastScript();
	}

	@Test
	public void linkInReadModeOpensInTheBrowser() {
		ReadModeActivity reader = openReader();
		WebView display = reader.mDisplayWebView;
		// The client claims the link and starts the browser with action OPEN_IN_NEW and the link
		// as data, instead of loading it in the reader.
		assertTrue(shadowOf(display).getWebViewClient().shouldOverrideUrlLoading(display, "http://example.com/other"));
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.mx.garralia.OPEN_IN_NEW", open.getAction());
		assertEquals("http://example.com/other", open.getDataString());
		assertEquals(MxBrowserActivity.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void tapAtTheBottomWaitsForTheNextPageThenShowsIt() {
		ReadModeActivity reader = openReader();
		View display = reader.mDisplayWebView;
		// read.html has loaded and shows the first page; paging is enabled from now on.
		assertEquals(2, reader.mPageNum);
		// Kept to show that the tap itself runs no script while the next page is pending.
		String shown = lastScript(reader);
		// The host's WebView has no content or size: scrolled by 1 it is at the end of the page.
		display.scrollTo(0, 1);

		// The next page is still loading: a tap in the lower half at the end shows the refresh header.
		tap(display, 700);
		assertTrue(reader.mPullToRefreshWebView.isRefreshing());
		assertEquals(shown, lastScript(reader));

		// It arrives while the reader waits (message 100): it is added below.
		nextPageReports("<p>Two</p>", "http://example.com/story?page=3");
		assertEquals("<p>Two</p>", page().getBody());
		// Because page 2 arrives while the header is up, it is added at once without another
		// onRefresh, and the header is hidden.
		assertEquals("javascript:addPage('2')", lastScript(reader));
		assertFalse(reader.mPullToRefreshWebView.isRefreshing());
	}

	private static void tap(View view, float y) {
		long now = SystemClock.uptimeMillis();
		// Down and up at the same point 50 ms apart make a single tap at x 100; the idle lets the
		// reader's posted handling run.
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, y, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, y, 0);
		view.dispatchTouchEvent(down);
		view.dispatchTouchEvent(up);
		idle();
	}

	@Test
	public void readHtmlActionsReachTheReader() {
		ReadModeActivity reader = openReader();
		// 101: the next page fails while the reader waits for it.
		reader.mPullToRefreshWebView.showRefreshHeader();
		nextPageReports("", "");
		assertTrue(reader.mLoadNextFail);
		assertFalse(reader.mPullToRefreshWebView.isRefreshing());
		assertEquals(reader.getString(R.string.readmode_load_next_error), ShadowToast.getTextOfLatestToast());

		// 102: read.html switches the colours.
		page().changeColorMode();
		idle();
		// One call turns night mode on from the day colours the reader began with, and the display
		// runs setNightMode(true).
		assertTrue(page().isNightMode());
		assertEquals("javascript:setNightMode(true)", lastScript(reader));

		// 103: read.html keeps the chosen font size.
		page().saveFontSize("18px");
		idle();
		// The size lands in the reader's own preferences under readmode_font_size.
		assertEquals("18px", reader.getMxSharedPreferences().getString("readmode_font_size", null));

		// 104: read.html pages down; the reader stays open.
		page().pageDown();
		idle();
		assertFalse(reader.isFinishing());
	}

	@Test
	public void nightModeOfTheBrowserGivesNightColours() {
		main = WindowLauncher.launch();
		// Sent to the window before the reader opens; the reader is then expected to start in
		// night mode with the night background colour.
		main.handleCommand(32810, null);
		idle();
		ReadModeActivity reader = openReader();
		assertTrue(page().isNightMode());
		assertEquals(reader.getResources().getColor(R.color.readmode_bg_night),
				((android.graphics.drawable.ColorDrawable) reader.mPullToRefreshWebView.getBackground()).getColor());
	}

	@Test
	public void fontSizeIsKeptWhenReadModeIsOpenedAgain() {
		ReadModeActivity first = openReader();
		page().saveFontSize("22px");
		idle();
		// Finishing the first reader leaves the saved size in preferences for the second reader,
		// opened from the same window.
		first.finish();

		ReadModeActivity second = openReader();
		second.useCustomizedFontSize();
		// useCustomizedFontSize reads readmode_font_size back and runs setFontSize with it.
		assertEquals("javascript:setFontSize('22px')", lastScript(second));
	}
}
