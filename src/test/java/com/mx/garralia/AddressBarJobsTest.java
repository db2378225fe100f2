/*
 * Drives the address bar of the launched browser activity under Robolectric. Helpers find the
 * autocomplete editor below the address panel, type into it, read its adapter as SuggestionItems,
 * take the list from the most recent popup and pick function menu entries by command id. Tests
 * check the order of local suggestions, online suggestions read from the stub server, the engine
 * picker, the function menu's share, bookmark, quick dial and add-on entries, and the clear
 * button. Suggestions arrive asynchronously, so those tests poll with StubJobs.waitFor instead of
 * asserting right after typing.
 */
package com.mx.garralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.mx.garralia.bookmark.BookmarkActivity;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.stubs.StubServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

/** The address bar's suggestions, engine menu, function menu and clear button, from the launched app. */
@RunWith(RobolectricTestRunner.class)
public class AddressBarJobsTest {

	/**
	 * Takes the first editor WindowLauncher.find collects under the address panel; with none
	 * found, get(0) throws IndexOutOfBoundsException.
	 */
	private static AutoCompleteTextEditor editor(MxBrowserActivity activity) {
		return WindowLauncher.find(activity.addressPanel, AutoCompleteTextEditor.class,
				new ArrayList<AutoCompleteTextEditor>()).get(0);
	}

	/** Taps the editor (which turns suggestions on) and types the text. */
	private static AutoCompleteTextEditor type(MxBrowserActivity activity, String text) {
		AutoCompleteTextEditor editor = editor(activity);
		// Focus and click come before setText so the text change happens while suggestions are on;
		// setting the text first would type with them off.
		editor.requestFocus();
		editor.performClick();
		editor.setText(text);
		return editor;
	}

	private static List<SuggestionItem> shown(AutoCompleteTextEditor editor) {
		List<SuggestionItem> items = new ArrayList<SuggestionItem>();
		// The adapter is read fresh on each call, so repeated calls inside a waitFor poll see rows
		// added in the meantime; a non-SuggestionItem row fails the cast.
		for (int i = 0; i < editor.getAdapter().getCount(); i++) {
			items.add((SuggestionItem) editor.getAdapter().getItem(i));
		}
		return items;
	}

	/**
	 * Exact string match on url, first hit wins; -1 means not yet shown, which the waitFor
	 * conditions test for.
	 */
	private static int indexOf(AutoCompleteTextEditor editor, String url) {
		List<SuggestionItem> items = shown(editor);
		for (int i = 0; i < items.size(); i++) {
			if (url.equals(items.get(i).url)) {
				return i;
			}
		}
		return -1;
	}

	private static String currentUrl(MxBrowserActivity activity) {
		return ((BrowserTab) activity.getViewManager().getCurrentView()).getUrl();
	}

	private static ListView popupList() {
		// Only the most recently shown popup is checked, and it must still be showing before its
		// first ListView is taken.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return WindowLauncher.find(popup.getContentView(), ListView.class, new ArrayList<ListView>()).get(0);
	}

	/** Opens the function menu from its button and taps the item with the command id. */
	private static void pickFunction(MxBrowserActivity activity, int commandId) {
		activity.addressPanel.findViewById(R.id.show_more_function_btn).performClick();
		ListView list = popupList();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Matching on command id rather than position keeps the helper independent of the
			// menu's order; the idle lets work posted by the click run before the caller checks
			// results.
			if (((com.mx.braretro.MxMenuItem) list.getAdapter().getItem(i)).getCommandId() == commandId) {
				list.performItemClick(null, i, i);
				WindowLauncher.idle();
				return;
			}
		}
		throw new AssertionError("no function menu item " + commandId);
	}

	private static MxBrowserActivity launchWithPage(String url) throws Exception {
		MxBrowserActivity activity = WindowLauncher.launch();
		activity.openUrl(url, false);
		WindowLauncher.idle();
		assertEquals(url, currentUrl(activity));
		// Clears intents recorded during launch and page load, so a later getNextStartedActivity
		// returns only what the test's own click started.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return activity;
	}

	@Test
	public void typingFillsDropDownFromHistoryBookmarksTopSitesAndCompletionAndTapOpensIt() throws Exception {
		StubServer.start();
		MxBrowserActivity activity = WindowLauncher.launch();
		// The update check at start installs the topsites resource the provider reads.
		StubJobs.waitFor(() -> ResourceManager.getResourcePath("topsites") != null);
		// A history row with visits and a bookmark row, both matching the typed text, so every
		// local source has an entry.
		UrlSuggestionRulesTest.insert("history", "http://wiki.example.org/start", "Wiki start", 8);
		UrlSuggestionRulesTest.insert("bookmark", "http://www.wikibooks.example/", "Wikibooks", 0);

		AutoCompleteTextEditor editor = type(activity, "wik");
		// Waits for the domain completion row, which the ordering below expects last, before any
		// positions are read.
		StubJobs.waitFor(() -> indexOf(editor, "http://wik.com") >= 0);
		assertTrue(editor.isPopupShowing());
		int history = indexOf(editor, "http://wiki.example.org/start");
		int topSite = indexOf(editor, "http://en.m.wikipedia.org/");
		int bookmark = indexOf(editor, "http://www.wikibooks.example/");
		int completion = indexOf(editor, "http://wik.com");
		// Expected order is history first at index 0, then top site, then bookmark, then
		// completion; the shown list is the failure message so a wrong order is visible.
		assertTrue(shown(editor).toString(), history == 0 && history < topSite && topSite < bookmark && bookmark < completion);

		// The dropdown is reached through the private field mPopup of the platform text view, so
		// this line depends on that field name.
		ListPopupWindow dropDown = ReflectionHelpers.getField(editor, "mPopup");
		ListView rows = dropDown.getListView();
		// A row view is built for the top-site position and clicked as if tapped; the tab's URL
		// then shows which suggestion was opened.
		rows.performItemClick(rows.getAdapter().getView(topSite, null, rows), topSite, topSite);
		WindowLauncher.idle();
		assertEquals("http://en.m.wikipedia.org/", currentUrl(activity));
	}

	@Test
	public void onlineSuggestionsComeFromTheSelectedEnginesSuggestService() throws Exception {
		StubServer.start();
		MxBrowserActivity activity = WindowLauncher.launch();
		SearchEngineManager engines = SearchEngineManager.getInstance();
		engines.selectEngine(R.id.search_engine_baidu);
		AutoCompleteTextEditor editor = type(activity, "wik");
		// The stub service is fetched directly so the expected suggestions come from the same
		// response the app reads.
		String service = StubJobs.fetch("http://suggestion.baidu.com/su?wd=wik&ie=utf-8", null);
		// The JSON object is cut from the first opening brace to the last closing brace, dropping
		// any wrapper text around it, and its "s" array holds the suggestion terms.
		JSONArray expected = new org.json.JSONObject(service.substring(service.indexOf('{'), service.lastIndexOf('}') + 1)).getJSONArray("s");
		assertTrue(expected.length() > 0);
		String first = engines.buildSearchUrl(expected.getString(0));
		// Waiting on the first term only is enough to know the online rows have arrived before
		// every term is checked.
		StubJobs.waitFor(() -> indexOf(editor, first) >= 0);
		for (int i = 0; i < expected.length(); i++) {
			int at = indexOf(editor, engines.buildSearchUrl(expected.getString(i)));
			assertTrue(expected.getString(i), at >= 0);
			// Each online row's text is the engine name followed by the quoted term.
			assertEquals("Baidu \"" + expected.getString(i) + "\"", shown(editor).get(at).text);
		}
	}

	@Test
	public void engineMenuFromTheEngineButtonChangesTheEngine() throws Exception {
		MxBrowserActivity activity = WindowLauncher.launch();
		// The engine button is taken as the first child of the editor's parent; a layout change
		// there breaks this cast.
		ImageView engineButton = (ImageView) ((android.view.ViewGroup) editor(activity).getParent()).getChildAt(0);
		engineButton.performClick();
		ListView list = popupList();
		// Three engines are offered, and position 2 is the last one.
		assertEquals(3, list.getAdapter().getCount());
		// The third engine of browser_contextmenu_searchengine is Yandex.
		list.performItemClick(null, 2, 2);
		WindowLauncher.idle();
		// The button's drawable must be the very object the manager reports as the selected icon.
		assertEquals(SearchEngineManager.getInstance().getSelectedIcon(), engineButton.getDrawable());
		activity.onSearch("red fox", false);
		WindowLauncher.idle();
		assertEquals("http://yandex.ru/touchsearch?clid=YOUR_CLID&text=red+fox", currentUrl(activity));
		// Clearing urlTemplate and calling restoreSelection rebuilds the choice from stored state,
		// so the final check proves the choice persisted rather than reading leftover memory.
		SearchEngineManager.getInstance().urlTemplate = null;
		SearchEngineManager.getInstance().restoreSelection(activity);
		assertTrue(SearchEngineManager.getInstance().buildSearchUrl("x").startsWith("http://yandex.ru/"));
	}

	@Test
	public void functionMenuSharesBookmarksAndQuickDialsThePage() throws Exception {
		MxBrowserActivity activity = launchWithPage("http://www.example.com/page");

		pickFunction(activity, R.id.addr_function_page_share);
		// The share picks a chooser whose EXTRA_INTENT carries the actual ACTION_SEND intent with
		// the page URL.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("http://www.example.com/page", send.getStringExtra(Intent.EXTRA_TEXT));

		pickFunction(activity, R.id.addr_function_page_add_bookmark);
		Intent bookmark = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(BookmarkActivity.class.getName(), bookmark.getComponent().getClassName());
		// The bookmark editor is opened in new-bookmark mode with the page URL as its extra.
		assertTrue(bookmark.getBooleanExtra("new", false));
		assertEquals("http://www.example.com/page", bookmark.getStringExtra("url"));

		pickFunction(activity, R.id.addr_function_page_add_quick_dial);
		// Adding a quick dial starts no activity; the result is read straight from the quick dial
		// store.
		assertTrue(com.mx.garralia.navigation.QuickDialDbWrapper.hasQuickDialUrl("http://www.example.com/page"));
	}

	@Test
	public void functionMenuRunsAddressBarAddonWithThePage() throws Exception {
		// Registers a fake activity answering the plugin action in the address menu category, so
		// the function menu lists it as an add-on.
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		android.content.ComponentName component = new android.content.ComponentName("com.example.pagetool", "com.example.pagetool.PluginActivity");
		pm.addActivityIfNotPresent(component);
		android.content.IntentFilter filter = new android.content.IntentFilter("com.mx.intent.action.PLUGIN");
		filter.addCategory("com.mx.intent.category.C_MENU_ADDR");
		pm.addIntentFilterForActivity(component, filter);
		MxBrowserActivity activity = launchWithPage("http://www.example.com/page");

		activity.addressPanel.findViewById(R.id.show_more_function_btn).performClick();
		ListView list = popupList();
		// Four rows: the three built-in functions and the registered add-on at position 3.
		assertEquals(4, list.getAdapter().getCount());
		list.performItemClick(null, 3, 3);
		WindowLauncher.idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.example.pagetool.PluginActivity", started.getComponent().getClassName());
		assertTrue(started.hasCategory("com.mx.intent.category.C_MENU_ADDR"));
		// The add-on is started with the current page URL in its "url" extra.
		assertEquals("http://www.example.com/page", started.getStringExtra("url"));
	}

	@Test
	public void clearButtonEmptiesTheAddressBar() throws Exception {
		AutoCompleteTextEditor editor = type(WindowLauncher.launch(), "red fox");
		android.view.ViewGroup bar = (android.view.ViewGroup) editor.getParent();
		// The clear button is taken as the last child of the editor's parent.
		ImageView clear = (ImageView) bar.getChildAt(bar.getChildCount() - 1);
		// Tapping the editor shows the clear button.
		assertEquals(android.view.View.VISIBLE, clear.getVisibility());
		assertEquals("red fox", editor.getText().toString());
		clear.performClick();
		assertEquals("", editor.getText().toString());
	}
}
