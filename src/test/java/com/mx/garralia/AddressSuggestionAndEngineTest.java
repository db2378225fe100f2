/*
 * Queries the registered suggestion provider directly, with no UI, and checks that the chosen
 * search engine builds URLs and is restored after a reload. The first test inserts a history row
 * into the browser database and expects a history match, a search entry from the current engine
 * and a domain completion; the second selects an engine, searches through the activity and
 * rebuilds the selection from storage.
 */
package com.mx.garralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.mx.garralia.free.mx200000008316.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Address bar suggestions from the registered provider, and the search engine choice. */
@RunWith(RobolectricTestRunner.class)
public class AddressSuggestionAndEngineTest {

	/**
	 * Takes a raw List because the registry's query result is consumed as plain Objects; each must
	 * be a SuggestionItem or the cast fails.
	 */
	private static List<String> urls(List items) {
		List<String> urls = new ArrayList<String>();
		for (Object item : items) {
			urls.add(((SuggestionItem) item).url);
		}
		return urls;
	}

	@Test
	public void typedTextGetsHistoryMatchSearchEntryAndDomainCompletion() throws Exception {
		WindowLauncher.launch();
		ContentValues row = new ContentValues();
		row.put("url", "http://news.example.org/today");
		row.put("title", "News");
		row.put("visits", 2);
		// last_visit is set to now so the row counts as a recent visit alongside its visit count
		// of 2.
		row.put("last_visit", System.currentTimeMillis());
		BrowserDatabase.getInstance().getCurrentDatabase().insert("history", null, row);
		// The provider is set before querying, so results come from the default provider and not
		// from one left by another test.
		SearchProviderRegistry.getInstance().setCurrentProvider("provider://default");
		List<String> found = urls(SearchProviderRegistry.getInstance().query("content://mx.history", "news"));
		assertTrue(found.toString(), found.contains("http://news.example.org/today"));
		// The search entry is compared with what the engine manager builds for the same text, so
		// the test holds whichever engine is selected.
		assertTrue(found.toString(), found.contains(SearchEngineManager.getInstance().buildSearchUrl("news")));
		// A partial host ending in .co comes back completed to its .com form, showing completion
		// of typed domains.
		List<String> completed = urls(SearchProviderRegistry.getInstance().query("content://mx.history", "mysite.co"));
		assertTrue(completed.toString(), completed.contains("http://mysite.com"));
	}

	@Test
	public void chosenEngineBuildsSearchUrlAndIsKeptAcrossStarts() throws Exception {
		MxBrowserActivity activity = WindowLauncher.launch();
		SearchEngineManager engines = SearchEngineManager.getInstance();
		engines.selectEngine(R.id.search_engine_baidu);
		activity.onSearch("red fox", false);
		WindowLauncher.idle();
		String url = ((BrowserTab) activity.getViewManager().getCurrentView()).getUrl();
		assertEquals("http://wap.baidu.com/s?from=YOUR_PARTNER_ID&word=red+fox", url);
		// Clearing urlTemplate before restoreSelection means the later prefix check passes only if
		// the choice was stored and read back.
		engines.urlTemplate = null;
		engines.restoreSelection(RuntimeEnvironment.getApplication());
		assertTrue(engines.buildSearchUrl("x").startsWith("http://wap.baidu.com/"));
	}
}
