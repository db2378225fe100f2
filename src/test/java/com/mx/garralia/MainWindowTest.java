/*
 * Robolectric tests that drive the browser's main activity through its own widgets. They type in
 * the address editor and press Enter, tap toolbar buttons and tab items, and send intents and
 * commands. They then check the view manager, tab strip, address text, the WebView shadow and the
 * history table. Work the window posts runs only when the main looper is idled, so each step is
 * followed by idle(); a step that skips it checks the state mid-load.
 */
package com.mx.garralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mx.braretro.ClientView;
import com.mx.garralia.baseui.ProgressTextView;
import com.mx.garralia.clientviews.DesktopAPPClientView;
import com.mx.garralia.clientviews.MxHistoryClientView;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.multiplesdk.MxWebClientView;
import com.mx.garralia.navigation.MxHomeView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The jobs of the main window, each from the window the launcher opens, as a user does them.
 */
@RunWith(RobolectricTestRunner.class)
public class MainWindowTest {
	private ActivityController<MxBrowserActivity> controller;
	private MxBrowserActivity main;

	/**
	 * The controller is kept so tests can send new intents to the activity and recreate it.
	 */
	@Before
	public void launch() {
		controller = WindowLauncher.mainWindow();
		main = controller.get();
	}

	@Test
	public void typedAddressOpensPageAndWordsSearch() {
		assertTrue(current() instanceof MxHomeView);
		type("example.com/page");
		assertEquals("http://example.com/page", lastLoaded());
		// Typing from the home view loads in the same tab rather than opening a new group.
		assertEquals(1, main.getViewManager().getGroupCount());
		type("robolectric tests");
		// Text with a space is sent as a search, with the space encoded as "+".
		assertEquals("http://www.google.com/search?client=YOUR_CLIENT_ID&channel=channel1&q=robolectric+tests", lastLoaded());
	}

	@Test
	public void pageReportsBackToAddressBarTabStripAndHistory() {
		// enter() does not idle, so the cover view is still shown before the load is reported.
		enter("example.org/news");
		View cover = main.container.getCoverView();
		assertEquals(View.VISIBLE, cover.getVisibility());
		// The host's WebView reports the load (start, visit, title, finish) on the main looper.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		assertEquals(2, main.addressPanel.getMode()); // done
		assertEquals("http://example.org/news", addressText());
		assertEquals("http://example.org/news", ((TextView) main.tabPanel.findViewById(R.id.title)).getText().toString()); // the only tab
		assertEquals(View.INVISIBLE, cover.getVisibility());
		// The visit was written to the current database's history table with the URL as its title
		// and a count of one.
		try (Cursor c = BrowserDatabase.getInstance().getCurrentDatabase().query("history",
				new String[] { "title", "visits" }, "url=?", new String[] { "http://example.org/news" }, null, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals("http://example.org/news", c.getString(0));
			assertEquals(1, c.getInt(1));
		}
	}

	@Test
	public void bottomToolbarGoesBackForwardReloadsAndHome() {
		type("example.com");
		// Kept so the forward step can be checked to return this very view object.
		MxWebClientView page = (MxWebClientView) current();
		toolbarButton(0).performClick(); // back to the home view of this tab
		assertTrue(current() instanceof MxHomeView);
		toolbarButton(1).performClick(); // forward to the page
		assertEquals(page, current());
		toolbarButton(3).performClick(); // reload
		// Reload reaches the page's WebView, which the Robolectric shadow counts.
		assertEquals(1, shadowOf(webView()).getReloadInvocations());
		toolbarButton(2).performClick(); // home
		assertTrue(current() instanceof MxHomeView);
		// None of the toolbar steps added a tab group.
		assertEquals(1, main.getViewManager().getGroupCount());
	}

	@Test
	public void tabsOpenSwitchAndClose() {
		type("a.example");
		main.tabPanel.findViewById(R.id.add_new_tab_btn).performClick();
		idle();
		// The add button opens a second group, selects it and starts it on the home view.
		assertEquals(2, main.getViewManager().getGroupCount());
		assertEquals(1, main.getViewManager().getCurrentIndex());
		assertTrue(current() instanceof MxHomeView);

		// The laid-out strip shows both tabs; a tap on one selects it.
		View root = main.getWindow().getDecorView();
		// Measuring and laying out at 480x800 gives the strip real bounds, so getGlobalVisibleRect
		// can tell tabs on screen from hidden title views.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		assertTrue(main.tabPanel.getHeight() > 0);
		List<TextView> titles = new ArrayList<>();
		for (TextView view : WindowLauncher.find(main.tabPanel, TextView.class, new ArrayList<TextView>())) {
			// Only visible title views count, in strip order: tab 0, then tab 1.
			if (view.getId() == R.id.title && view.getGlobalVisibleRect(new Rect())) {
				titles.add(view);
			}
		}
		assertEquals("http://a.example", titles.get(0).getText().toString());
		assertEquals(main.getString(R.string.view_title_home), titles.get(1).getText().toString());
		((View) titles.get(0).getParent()).performClick();
		// A tap on the title's parent, the tab item, selects tab 0, and its page becomes current.
		idle();
		assertEquals(0, main.tabPanel.getSelectedIndex());
		assertEquals("http://a.example", ((BrowserTab) current()).getUrl());

		// OPEN_IN_NEW adds a group, switches to it and loads the URL there.
		controller.newIntent(new Intent("com.mx.garralia.OPEN_IN_NEW", Uri.parse("http://b.example/")));
		idle();
		assertEquals(3, main.getViewManager().getGroupCount());
		assertEquals("http://b.example/", lastLoaded());

		// OPEN_BG_IN_NEW appends group index 3 but leaves index 2 current, so the page is read
		// from that group's tab.
		controller.newIntent(new Intent("com.mx.garralia.OPEN_BG_IN_NEW", Uri.parse("http://c.example/")));
		idle();
		assertEquals(4, main.getViewManager().getGroupCount());
		assertEquals(2, main.getViewManager().getCurrentIndex());
		assertEquals("http://c.example/", ((BrowserTab) main.getViewManager().getGroup(3).getCurrentTab()).getUrl());

		// A plain VIEW intent also opens a new group, the fifth, and loads there.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://d.example/")));
		idle();
		assertEquals(5, main.getViewManager().getGroupCount());
		assertEquals("http://d.example/", lastLoaded());

		main.handleCommand(32797, null); // close the current tab
		idle();
		assertEquals(4, main.getViewManager().getGroupCount());
		// After index 4 is closed, the group before it, with c.example, becomes current.
		assertEquals("http://c.example/", ((BrowserTab) current()).getUrl());

		main.tabPanel.selectTab(0);
		// The dialog's view is a check box; it is ticked before the positive button is pressed,
		// and afterwards only tab 0 is left.
		main.handleCommand(R.id.menu_tab_page_close_others, null); // asks first
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) shadowOf(confirm).getView()).setChecked(true);
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, main.getViewManager().getGroupCount());
		assertEquals(1, main.tabPanel.getTabCount());
		assertEquals("http://a.example", ((BrowserTab) current()).getUrl());
	}

	@Test
	public void mxAddressesOpenTheirScreensAsTabs() {
		type("mx://apps");
		assertTrue(current() instanceof DesktopAPPClientView);
		// the tab's label and the address bar follow the view now shown in it
		assertEquals(main.getString(R.string.desktop_view_title), ((TextView) main.tabPanel.findViewById(R.id.title)).getText().toString());
		assertEquals("mx://apps", addressText());
		main.handleCommand(32774, null); // history: mx://views/...MxHistoryClientView in a new tab
		idle();
		assertTrue(current() instanceof MxHistoryClientView);
		// The history view opens in a second group rather than replacing the apps view.
		assertEquals(2, main.getViewManager().getGroupCount());
	}

	@Test
	public void tabsSurviveRestart() {
		type("a.example");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a tab group's id is its creation time
		// A second passes before the next tab is added, so the two groups get different creation
		// times and so different ids.
		main.tabPanel.findViewById(R.id.add_new_tab_btn).performClick();
		idle();
		type("b.example");
		// recreate builds a new activity, so main is fetched again; tabs, current index and
		// address must come back from saved state.
		controller.recreate();
		main = controller.get();
		idle();
		assertEquals(2, main.getViewManager().getGroupCount());
		assertEquals(2, main.tabPanel.getTabCount());
		assertEquals(1, main.getViewManager().getCurrentIndex());
		assertEquals("http://b.example", ((BrowserTab) current()).getUrl());
		assertEquals("http://b.example", addressText());
		main.tabPanel.selectTab(0);
		assertEquals("http://a.example", ((BrowserTab) current()).getUrl());
		// The restored tab must still step back to the home view.
		main.handleCommand(32784, null); // the tab's history came back too
		assertTrue(current() instanceof MxHomeView);
	}

	/**
	 * Runs every message due now on the main looper, where the window's posted work runs.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Enter, then idle, so posted loading work finishes before the caller checks.
	 */
	private void type(String text) {
		enter(text);
		idle();
	}

	/**
	 * Only an ACTION_UP Enter key is sent, and nothing is idled, so callers see the state just
	 * after the key.
	 */
	private void enter(String text) {
		TextView editor = ((ProgressTextView) main.addressPanel.findViewById(R.id.address_editor_with_progress)).getTextView();
		editor.setText(text);
		editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	private String addressText() {
		return ((ProgressTextView) main.addressPanel.findViewById(R.id.address_editor_with_progress)).getTextView().getText().toString();
	}

	/**
	 * The current view of the current tab group, as the view manager reports it.
	 */
	private ClientView current() {
		return main.getViewManager().getCurrentView();
	}

	private WebView webView() {
		return ((MxWebClientView) current()).getWebView();
	}

	/**
	 * The URL last passed to loadUrl on the current page's WebView; a ClassCastException results
	 * when the current view is not an MxWebClientView.
	 */
	private String lastLoaded() {
		return shadowOf(webView()).getLastLoadedUrl();
	}

	/**
	 * Toolbar buttons by child index: 0 back, 1 forward, 2 home, 3 reload.
	 */
	private View toolbarButton(int index) {
		return main.bottomToolBar.getChildAt(index);
	}
}
