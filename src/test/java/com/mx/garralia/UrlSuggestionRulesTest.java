/*
 * Checks the list UrlSuggestionProvider.query2 builds for address-bar text. It covers the order
 * and deduplication across history, bookmarks, the search entry and domain completions, and the
 * cap on history rows. It also covers the host prefixes offered for empty text and the completion
 * suffixes for each locale. Rows go straight into the browser database after
 * WindowLauncher.launch, and results are read back through SuggestionItem fields.
 */
package com.mx.garralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** How the address bar provider merges its sources and completes domains. */
@RunWith(RobolectricTestRunner.class)
public class UrlSuggestionRulesTest {

	/**
	 * Any table other than history gets the bookmark columns type and parent instead of visits and
	 * last_visit.
	 */
	static void insert(String table, String url, String title, int visits) {
		ContentValues row = new ContentValues();
		row.put("url", url);
		row.put("title", title);
		if (table.equals("history")) {
			row.put("visits", visits);
			row.put("last_visit", System.currentTimeMillis());
		} else {
			row.put("type", 0);
			row.put("parent", 1);
		}
		BrowserDatabase.getInstance().getCurrentDatabase().insert(table, null, row);
	}

	private static List<SuggestionItem> query(String text) {
		List<SuggestionItem> items = new ArrayList<SuggestionItem>();
		// Each result is cast, so an element that is not a SuggestionItem throws
		// ClassCastException.
		for (Object o : new UrlSuggestionProvider(RuntimeEnvironment.getApplication()).query2("content://mx.history", text)) {
			items.add((SuggestionItem) o);
		}
		return items;
	}

	private static List<String> urls(List<SuggestionItem> items) {
		List<String> urls = new ArrayList<String>();
		for (SuggestionItem item : items) {
			urls.add(item.url);
		}
		return urls;
	}

	/** The domain completions: entries whose title is their URL and that have no second line. */
	private static List<String> completions(String text) {
		List<String> urls = new ArrayList<String>();
		for (SuggestionItem item : query(text)) {
			if (item.text == null && item.url != null && item.url.equals(item.title)) {
				urls.add(item.url);
			}
		}
		return urls;
	}

	@Test
	public void sourcesMergeInOrderWithoutDuplicatesAndSearchEntryThird() throws Exception {
		WindowLauncher.launch();
		insert("history", "http://shop.example.com/a", "A", 9);
		insert("history", "http://shop.example.com/b", "B", 7);
		insert("bookmark", "http://www.shopbook.example/", "Book", 0);
		insert("bookmark", "HTTP://SHOP.EXAMPLE.COM/A", "Same page", 0);
		insert("bookmark", "http://shopmall.example/", "Mall", 0);
		insert("history", "http://shop2.example.net/", "Rare", 1);
		insert("history", "http://deals.example/", "Shop deals", 1);

		List<SuggestionItem> items = query("shop");
		// History comes first by visits (9, then 7), then the search entry, then bookmarks; the
		// uppercase bookmark duplicates /a and is dropped, so matching is case-insensitive. The
		// 1-visit history row follows, then the completions, and deals.example, which matches only
		// by title, comes last.
		assertEquals(Arrays.asList("http://shop.example.com/a", "http://shop.example.com/b", SearchEngineManager.getInstance().buildSearchUrl("shop"),
				"http://www.shopbook.example/", "http://shopmall.example/", "http://shop2.example.net/",
				"http://shop.com", "http://shop.net", "http://shop.info", "http://shop.org", "http://deals.example/"), urls(items));
		// The search entry's title is the typed text itself.
		assertEquals("shop", items.get(2).title);
	}

	@Test
	public void historyFillsAtMostTwentyAndSearchEntryStaysThird() throws Exception {
		WindowLauncher.launch();
		for (int i = 0; i < 25; i++) {
			// Visits run from 10 to 34, so fox24 has the most and leads the list.
			insert("history", "http://fox" + i + ".example/", "Fox " + i, 10 + i);
		}
		List<SuggestionItem> items = query("fox");
		assertEquals(SearchEngineManager.getInstance().buildSearchUrl("fox"), items.get(2).url);
		items.remove(2);
		// Twenty-five matching rows are cut to twenty once the search entry is removed, and no
		// domain completions are added for this text.
		assertEquals(20, items.size());
		assertEquals("http://fox24.example/", items.get(0).url);
		assertTrue(completions("fox").isEmpty());
	}

	@Test
	public void emptyTextOffersHostPrefixesThenOftenVisitedPages() throws Exception {
		WindowLauncher.launch();
		insert("history", "http://often.example/", "Often", 4);
		insert("history", "http://seldom.example/", "Seldom", 3);
		List<SuggestionItem> items = query("");
		// Empty text starts with four host prefixes that carry no URL.
		assertEquals(Arrays.asList("wap.", "3g.", "m.", "www."), Arrays.asList(items.get(0).title, items.get(1).title, items.get(2).title, items.get(3).title));
		assertEquals(null, items.get(0).url);
		assertTrue(urls(items).contains("http://often.example/"));
		// Four visits qualify and three do not, so the cut-off lies above three visits and at or
		// below four.
		assertTrue(!urls(items).contains("http://seldom.example/"));
	}

	@Test
	public void domainCompletionOutsideChina() throws Exception {
		WindowLauncher.launch();
		assertEquals(Arrays.asList("http://sina.com", "http://sina.net", "http://sina.info", "http://sina.org"), completions("sina"));
		// A trailing dot gives the same four suffixes, and a partial suffix keeps only the
		// matching ones.
		assertEquals(Arrays.asList("http://sina.com", "http://sina.net", "http://sina.info", "http://sina.org"), completions("sina."));
		assertEquals(Arrays.asList("http://mysite.com"), completions("mysite.c"));
		assertEquals(Arrays.asList("http://foo.info"), completions("foo.i"));
		assertEquals(Arrays.asList("http://foo.org"), completions("foo.o"));
		assertEquals(Arrays.asList("http://foo.net"), completions("foo.n"));
		// A typed scheme is kept in the completions, and "ht" completes to the schemes themselves.
		assertEquals(Arrays.asList("https://foo.com", "https://foo.net", "https://foo.info", "https://foo.org"), completions("https://foo"));
		assertEquals(Arrays.asList("http://", "https://"), completions("ht"));
		assertEquals(Arrays.asList("https://"), completions("https"));
		assertTrue(completions("sina.com").isEmpty());
		assertTrue(completions("www.").isEmpty());
		assertTrue(completions("red fox").isEmpty());
		assertTrue(completions("a/b").isEmpty());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void domainCompletionInChinaAddsCnAndDropsInfoAndOrg() throws Exception {
		WindowLauncher.launch();
		assertEquals(Arrays.asList("http://sina.com", "http://sina.net", "http://sina.cn", "http://sina.com.cn"), completions("sina"));
		assertEquals(Arrays.asList("http://sina.com", "http://sina.cn", "http://sina.com.cn"), completions("sina.c"));
		assertEquals(Arrays.asList("http://sina.com.cn"), completions("sina.com"));
		assertEquals(Arrays.asList("http://sina.com.cn"), completions("sina.com."));
		assertTrue(completions("foo.i").isEmpty());
		assertTrue(completions("foo.o").isEmpty());
	}
}
