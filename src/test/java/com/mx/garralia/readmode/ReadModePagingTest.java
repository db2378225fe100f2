/*
 * Walks a story through reading mode. offerReadMode launches a window, opens a page, calls the
 * "readdetect" object the way the page's script reports, clicks toolbar button 3 and returns the
 * intent it started. The reader is built from that intent, and each later page arrives through the
 * "readnext" object's onReadingMode and is added to read.html on onRefresh. mPageNum holds the
 * number of the next page to add, mLoadingNext whether one is being fetched, and mIsLastPage
 * whether paging on should close the reader.
 */
package com.mx.garralia.readmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.mx.braretro.MxToolBar;
import com.mx.cyvonor.JsInterface;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.WindowLauncher;
import com.mx.garralia.host.HostWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A readable page offers reading mode (command 32851); read.html pages on through the next pages; a failed page loads again. */
@RunWith(RobolectricTestRunner.class)
public class ReadModePagingTest {

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens a page (the host reports it loaded), lets "readdetect" report it readable and taps toolbar button 3. */
	private static Intent offerReadMode(String body, String next) {
		MxBrowserActivity activity = WindowLauncher.launch();
		activity.openUrl("http://example.com/story", true);
		idle();
		((ReadModeDetectJsObj) JsInterface.getInstance().getJsObject("readdetect")).onReadingMode(body, next);
		idle();
		MxToolBar toolBar = (MxToolBar) activity.findViewById(com.mx.garralia.free.mx200000008316.R.id.mx_tool_bar);
		toolBar.getChildAt(3).performClick();
		idle();
		// Null if the button started nothing, which fails the callers' first assert.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void readablePageOpensReadModeWithItsContent() {
		Intent read = offerReadMode("<p>Chapter one</p>", "http://example.com/story?page=2");
		assertEquals(ReadModeActivity.class.getName(), read.getComponent().getClassName());
		// Both values pass through unchanged as the "body" and "nextpage" extras.
		assertEquals("<p>Chapter one</p>", read.getStringExtra("body"));
		assertEquals("http://example.com/story?page=2", read.getStringExtra("nextpage"));
	}

	@Test
	public void aPageLinkingToItselfIsTheLast() {
		ReadModeActivity reader = Robolectric.buildActivity(ReadModeActivity.class,
				offerReadMode("<p>One</p>", "http://example.com/story?page=2")).setup().get();
		idle();
		((ReadModeNextJsObj) JsInterface.getInstance().getJsObject("readnext")).onReadingMode("<p>Two</p>", "http://example.com/story?page=2");
		idle();
		reader.onRefresh();
		idle();
		// addPage('2') uses mPageNum before it is raised: page 2 is added and mIsLastPage is set.
		assertEquals("javascript:addPage('2')", HostWebView.of((WebView) reader.mDisplayWebView).getLastScript());
		assertTrue(reader.mIsLastPage);
	}

	@Test
	public void pagesFollowUntilTheLastThenReadModeCloses() {
		Intent read = offerReadMode("<p>One</p>", "http://example.com/story?page=2");
		ReadModeActivity reader = Robolectric.buildActivity(ReadModeActivity.class, read).setup().get();
		idle();
		assertEquals("file:///android_asset/read.html", shadowOf((WebView) reader.mDisplayWebView).getLastLoadedUrl());
		ReadModeJsObj page = (ReadModeJsObj) JsInterface.getInstance().getJsObject("readmode");
		assertEquals("<p>One</p>", page.getBody());
		// mPageNum counts the next page to add, so 2 here; mLoadingNext shows page 2 is already
		// being fetched.
		assertEquals(2, reader.mPageNum); // read.html has loaded and shows page 1
		assertTrue(reader.mLoadingNext);

		// Page 2 first comes back empty; the reader's pull loads it again.
		((ReadModeNextJsObj) JsInterface.getInstance().getJsObject("readnext")).onReadingMode("", "");
		idle();
		// With an empty report, onRefresh loads page 2 again instead of adding a page or ending
		// reading mode.
		reader.onRefresh();
		idle();
		assertFalse(reader.mIsLastPage);
		assertTrue(reader.mLoadingNext);

		// The hidden view's "readnext" reports page 2, whose next page is page 3; the reader pages down.
		((ReadModeNextJsObj) JsInterface.getInstance().getJsObject("readnext")).onReadingMode("<p>Two</p>", "http://example.com/story?page=3");
		idle();
		reader.onRefresh();
		idle();
		assertEquals("<p>Two</p>", page.getBody());
		assertEquals("javascript:addPage('2')", HostWebView.of((WebView) reader.mDisplayWebView).getLastScript());
		// Once page 2 is added, mPageNum moves on to 3.
		assertEquals(3, reader.mPageNum);

		// Page 3 has no next page: it is shown, then paging on leaves reading mode.
		((ReadModeNextJsObj) JsInterface.getInstance().getJsObject("readnext")).onReadingMode("<p>Three</p>", "");
		idle();
		reader.onRefresh();
		idle();
		assertEquals("<p>Three</p>", page.getBody());
		assertTrue(reader.mIsLastPage);
		assertFalse(reader.isFinishing());
		// With mIsLastPage set, the next onRefresh finishes the activity instead of loading more.
		reader.onRefresh();
		idle();
		assertTrue(reader.isFinishing());
	}
}
