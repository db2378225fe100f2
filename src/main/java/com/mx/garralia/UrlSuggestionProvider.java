/*
 * Builds the drop-down suggestion list for the address bar and the search box. query2 picks a path
 * from the data source and the query. An empty query yields host prefixes, frequent history,
 * bookmarks and bundled top sites. A URL-box query runs staged SQLite lookups on history and
 * bookmarks, adds a web-search entry, completes domains and falls back to broad LIKE matches. A
 * search-box query fetches remote suggestions from the engine named in the current search
 * template. Every stage appends to one shared list and is skipped once that list holds 20 items,
 * so earlier stages rank higher; top-site data and favicons sit in weakly referenced static
 * caches.
 */
package com.mx.garralia;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.mx.garralia.util.HttpClient2;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.calnovan.TextUtil;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UrlSuggestionProvider implements QueryProvider {
	private Context context;
	private static final String orderBy = null;
	/**
	 * Offered as bare, title-only suggestions when the query is empty, in this order.
	 */
	private static String[] hostPrefixes = { "wap.", "3g.", "m.", "www." };
	/**
	 * Only the first entry is used, as the scheme put in front of a query that has none before
	 * auto-completion.
	 */
	private static String[] urlSchemes = { "http://", "https://" };

	public UrlSuggestionProvider(Context context) {
		this.context = context;
	}

	private static final String[] buildLikePatterns(String q) {
		return new String[] { q + "%", "%://" + q + "%", "%." + q + "%" };
	}

	/**
	 * Returns a new list of SuggestionItem objects and never null; a null query is treated as
	 * empty. dataSrc must be non-null when the query is non-empty, since equals is called on it.
	 * For the search-engine source this makes blocking HTTP calls through HttpClient2.
	 */
	@Override
	public final List query2(String dataSrc, String queryString) {
		String m = "query; dataSrc:"+dataSrc+"; queryString:"+queryString;
		if (queryString == null) {
			queryString = "";
		}

		List items = new ArrayList();
		// 默认情况下，返回最常访问网址和书签中的网址。
		if (TextUtils.isEmpty(queryString)) {
			// For an empty query the host prefixes come first, then history and bookmarks; top
			// sites are matched with an empty string, which every URL starts with, so they fill
			// any room left up to 20.
			addDefaultItems(items);
			// 从默认items获取不够，则尝试用topsites代替。
			addTopSites(items, "");
		} else {
			// 输入东西是url历史下拉
			if (dataSrc.equals("content://mx.history")) {
				//第一部分，最常访问网址
				addHistoryByVisits(items, queryString, true);
				//第一部分，热门网址
				addTopSites(items, queryString);

				//第一部分，书签
				if (items.size() < 20) {
					// Type-0 bookmarks matched with the same three patterns, tried only after
					// frequent history and top sites have had their turn.
					Cursor bookmarks = BrowserDatabase.getInstance()
							.getCurrentDatabase().query("bookmark",
									ColumnNames.BOOKMARK_PROJECTION,
									"type=0 AND ( url LIKE ? OR url LIKE ? OR url LIKE ? ) ",
									buildLikePatterns(queryString), null, null,
									orderBy);
					addBookmarkItems(items, bookmarks, queryString);
				}

				// 搜索建议
				if (!TextUtils.isEmpty(queryString)
						&& !TextUtil.URL_PATTERN.matcher(queryString).matches()) {
					// When the text does not look like a URL, a web-search entry is offered, with
					// its url built from the active search engine's template.
					SuggestionItem sugGoogle = new SuggestionItem();
					sugGoogle.title = queryString;
					sugGoogle.text = context
							.getString(com.mx.garralia.free.mx200000008316.R.string.search_suggestion);
					sugGoogle.url = SearchEngineManager.getInstance().buildSearchUrl(sugGoogle.title);
					sugGoogle.iconResourceId = com.mx.garralia.free.mx200000008316.R.drawable.addr_btn_search;
					sugGoogle.keyword = queryString;
					// With more than three items the search entry goes in at index 2, behind the
					// two best matches; otherwise it is appended. Example: with five items it
					// becomes the third.
					if (items.size() > 3) {
						items.add(2, sugGoogle);
					} else {
						items.add(sugGoogle);
					}

				}
				
				//第二部分。最常访问网址
				addHistoryByVisits(items, queryString, false);

				// 自动填充
				if (items.size() < 20) {
					// Auto-completion adds guessed URLs, each de-duplicated by addAutoCompleteUrl,
					// and keeps the user's original text as the keyword.
					String lowerQuery = queryString.toLowerCase();
					if (lowerQuery.matches("h|ht|htt|http(s)?(:|:/|://)?")) {
						if (!lowerQuery.startsWith("https")) {
							addAutoCompleteUrl(items, "http://", queryString);
						}
						addAutoCompleteUrl(items, "https://", queryString);
						
					} else {
						String[] scheme = urlSchemes;

						String lowerQueryNoSchema = null;
						if (!lowerQuery.startsWith("http://")
								&& !lowerQuery.startsWith("https://")) {
							lowerQueryNoSchema = lowerQuery;
							lowerQuery = scheme[0] + lowerQuery;
						} else {
							lowerQueryNoSchema = lowerQuery.substring(
									lowerQuery.indexOf("://")
											+ "://".length());
						}

						// 特殊字符不能自动补全
						if (lowerQueryNoSchema
								.matches("[0-9A-Za-z][0-9A-Za-z_\\-\\.]*")) {
							// True only when the host contains none of .com, .cn, .info, .org,
							// .net or '/', so that no complete known suffix has been typed yet.
							if (lowerQueryNoSchema.matches("^((?!(\\.com\\.?|\\.cn\\.?|\\.info\\.?|\\.org\\.?|\\.net\\.?|/)).)*$")) {
								if (lowerQueryNoSchema.endsWith(".c")) {
									addAutoCompleteUrl(items, lowerQuery
											+ "om", queryString);
									
									if (isChinaRegion()) {
										addAutoCompleteUrl(items, lowerQuery
												+ "n", queryString);
										
										addAutoCompleteUrl(items, lowerQuery
												+ "om.cn", queryString);
									}
								} else if (lowerQueryNoSchema.endsWith(".co")) {
									addAutoCompleteUrl(items, lowerQuery + "m", queryString);
									
									if (isChinaRegion()) {
										addAutoCompleteUrl(items, lowerQuery + "m.cn", queryString);
									}
								} else if (lowerQueryNoSchema.endsWith(".i")) {
									//中国屏蔽 info 域名自动填充
									if (isChinaRegion()) {
										
									} else {
										addAutoCompleteUrl(items, lowerQuery + "nfo", queryString);
									}
								} else if (lowerQueryNoSchema.endsWith(".o")) {
									//中国屏蔽 org 域名自动填充
									if (isChinaRegion()) {
										
									} else {
										addAutoCompleteUrl(items, lowerQuery + "rg", queryString);
									}
								} else if (lowerQueryNoSchema.endsWith(".n")) {
									addAutoCompleteUrl(items, lowerQuery + "et", queryString);
								} else if (!lowerQueryNoSchema.equals("www.")) {
									if (lowerQueryNoSchema.matches("^[0-9a-z].*")) {
										if (lowerQuery.endsWith(".")) {
											lowerQuery = lowerQuery.substring(
													0, lowerQuery.length() - 1);
										}

										addAutoCompleteUrl(items, lowerQuery
												+ ".com", queryString);
										addAutoCompleteUrl(items, lowerQuery
												+ ".net", queryString);
										
										if (isChinaRegion()) {
											addAutoCompleteUrl(items, lowerQuery
													+ ".cn", queryString);
											
											addAutoCompleteUrl(items, lowerQuery
													+ ".com.cn", queryString);
										} else {
											//中国屏蔽 org 和info 域名自动填充
											addAutoCompleteUrl(items, lowerQuery
													+ ".info", queryString);
											addAutoCompleteUrl(items, lowerQuery
													+ ".org", queryString);
										}
									}
								}
							} else if (lowerQueryNoSchema.matches(".*(\\.com)(\\.?)$") &&
									lowerQueryNoSchema.indexOf('/')==-1) {
								if (isChinaRegion()) {
									if (lowerQuery.endsWith(".")) {
										lowerQuery = lowerQuery.substring(0, lowerQuery.length() - 1);
									}
									
									addAutoCompleteUrl(items, lowerQuery+ ".cn", queryString);
								}
							}
						}
					}
				}

				String sqlSelection;
				String likeQueryUrlSplitString;
				// 历史记录补充
				if (items.size() < 20) {
					// Broader fallback: the query may appear anywhere in the title or URL, and the
					// most visited rows come first.
					likeQueryUrlSplitString = "%" + queryString + "%";
					sqlSelection = "title LIKE ? OR url LIKE ? ";
					final SQLiteDatabase db = BrowserDatabase.getInstance()
							.getCurrentDatabase();
					Cursor hisCursor = db
							.query("history", 
									ColumnNames.HISTORY_PROJECTION,
									sqlSelection,
									new String[] { likeQueryUrlSplitString,
											likeQueryUrlSplitString }, null,
									null, "visits DESC, last_visit DESC");
					addHistoryItems(items, hisCursor, queryString);
				}

				// 书签补充
				if (items.size() < 20) {
					// Last fallback: type-0 bookmarks whose title or URL contains the query
					// anywhere.
					likeQueryUrlSplitString = "%" + queryString + "%";
					sqlSelection = "type=0 AND ( title LIKE ? OR url LIKE ? ) ";
					final SQLiteDatabase db = BrowserDatabase.getInstance()
							.getCurrentDatabase();
					Cursor booCursor = db.query("bookmark",
							ColumnNames.BOOKMARK_PROJECTION, sqlSelection,
							new String[] { likeQueryUrlSplitString,
									likeQueryUrlSplitString }, null, null,
							orderBy);
					addBookmarkItems(items, booCursor, queryString);
				}

			}

			// 输入东西是搜索下拉
			if (dataSrc.equals("content://suggestion.searchengine")) {
				// The suggestion service is chosen by a substring match on the current search URL
				// template; a template that names none of the three adds nothing.
				String pattern = SearchEngineManager.getInstance().urlTemplate;
				if (pattern.contains("google")) {
					addGoogleSuggestions(items, queryString);
				} else if (pattern.contains("baidu")) {
					addBaiduSuggestions(items, queryString);
				} else if (pattern.contains("yandex.ru")) {
					addYandexSuggestions(items, queryString);
				}

			}
		}
		return items;
	}

	/**
	 * Adds a URL-only suggestion whose title and url are the candidate and whose keyword is the
	 * user's text, and skips it when an equal item (per SuggestionItem.equals) is already listed.
	 * The 20-item cap is left to the callers.
	 */
	private static void addAutoCompleteUrl(List items, String lowerQuery, String oriString) {
		String m = "auto complete url: "+lowerQuery;
		
		SuggestionItem si = new SuggestionItem();
		si.title = lowerQuery;
		si.keyword = oriString;
		si.url = lowerQuery;
		if (!items.contains(si)) {
			items.add(si);
		}
	}
	
	/**
	 * Compares the configured country code with "cn", ignoring case; the result switches which
	 * domain suffixes auto-completion offers.
	 */
	private static boolean isChinaRegion() {
		String country = AppConfig.getInstance().getCountry();
		return country.equalsIgnoreCase("cn");
	}
	
	/**
	 * Turns each cursor row into a suggestion with the row's title and URL, using the stored
	 * favicon blob when there is one and the history icon otherwise. The first row is always read;
	 * later rows are read only while the list holds fewer than 20 items. A row already in the list
	 * is skipped before its favicon is decoded. queryString may be null, as it is from
	 * addDefaultItems. This method takes over the cursor and closes it, even when
	 * getColumnIndexOrThrow throws.
	 */
	private static void addHistoryItems(List items, Cursor cursorDatas, String queryString) {
		if (cursorDatas != null) {
			try {
				final int urlIdx = cursorDatas.getColumnIndexOrThrow("url");
				final int titleIdx = cursorDatas.getColumnIndexOrThrow("title");
				final int faviconIdx = cursorDatas.getColumnIndexOrThrow("favicon");

				for (boolean cursorSuccess = cursorDatas.moveToFirst(); cursorSuccess; cursorSuccess = cursorDatas
						.moveToNext() && items.size() < 20) {
					SuggestionItem suggestion = new SuggestionItem();
					suggestion.title = cursorDatas.getString(titleIdx);
					suggestion.text = cursorDatas.getString(urlIdx);
					suggestion.url = suggestion.text;
					suggestion.keyword = queryString;
					if (!items.contains(suggestion)) {
						byte[] favIconDatas = cursorDatas.getBlob(faviconIdx);
						if (favIconDatas != null) {
							Bitmap favicon = BitmapFactory.decodeByteArray(
									favIconDatas, 0, favIconDatas.length);
							suggestion.withIcon(favicon);
						} else {
							suggestion.withIconResource(com.mx.garralia.free.mx200000008316.R.drawable.addr_search_category_history);
						}
						items.add(suggestion);
						final String m = "history url:" + suggestion.url;
					}
				}
			} finally {
				cursorDatas.close();
			}
		}

	}

	/**
	 * Works like addHistoryItems but falls back to the bookmark icon; it also closes the cursor,
	 * so callers must not use it afterwards.
	 */
	private static void addBookmarkItems(List items, Cursor cursorDatas, String queryString) {

		if (cursorDatas != null) {
			try {
				final int urlIdx = cursorDatas.getColumnIndexOrThrow("url");
				final int titleIdx = cursorDatas.getColumnIndexOrThrow("title");
				final int faviconIdx = cursorDatas.getColumnIndexOrThrow("favicon");

				for (boolean cursorSuccess = cursorDatas.moveToFirst(); cursorSuccess; cursorSuccess = cursorDatas
						.moveToNext() && items.size() < 20) {
					SuggestionItem suggestion = new SuggestionItem();
					suggestion.title = cursorDatas.getString(titleIdx);
					suggestion.text = cursorDatas.getString(urlIdx);
					suggestion.url = suggestion.text;
					suggestion.keyword = queryString;
					if (!items.contains(suggestion)) {
						byte[] favIconDatas = cursorDatas.getBlob(faviconIdx);
						if (favIconDatas != null) {
							Bitmap favicon = BitmapFactory.decodeByteArray(
									favIconDatas, 0, favIconDatas.length);
							suggestion.withIcon(favicon);

						} else {
							suggestion.withIconResource(com.mx.garralia.free.mx200000008316.R.drawable.addr_search_category_bookmark);
						}
						items.add(suggestion);
						final String m = "book mark url:" + suggestion.url;
					}
				}
			} finally {
				cursorDatas.close();
			}
		}

	}

	/**
	 * Fills the list for an empty query with the four host prefixes, then history rows visited
	 * more than three times, then all type-0 bookmarks, running each later stage only while fewer
	 * than 20 items are listed.
	 */
	private static void addDefaultItems(List items) {
		// 默认情况下，返回最常访问网址和书签中的网址。
		if (items.size() < 20) {
			//完全匹配，host前缀补齐
			for (int i=0; i < hostPrefixes.length; i++) {
				// Prefix items carry only a title; no url is set.
				SuggestionItem si = new SuggestionItem();
				si.keyword = null;
				si.title = hostPrefixes[i];
				items.add(si);
			}
			
			// 最常访问网址
			if (items.size() < 20) {
				final SQLiteDatabase db = BrowserDatabase.getInstance()
						.getCurrentDatabase();
				Cursor hisCursor = db
						.query("history", 
								ColumnNames.HISTORY_PROJECTION,
								"visits > 3 ", null, null, null,
								"visits DESC, last_visit DESC");
				addHistoryItems(items, hisCursor, null);

				// 用书签补充
				if (items.size() < 20) {
					Cursor cursorData = db.query("bookmark",
							ColumnNames.BOOKMARK_PROJECTION, "type=0", null, null,
							null, orderBy);
					addBookmarkItems(items, cursorData, null);
				}
			}

		}
	}

	/**
	 * Queries history with the query's three LIKE patterns, split at five visits: true takes
	 * visits > 5 and false takes visits <= 5. query2 uses this to rank heavily visited history
	 * above top sites and bookmarks and to put the rest after them.
	 */
	private static void addHistoryByVisits(List list, String queryStr, boolean visitsMoreThan5) {
		if (list.size() < 20) {
			String sqlSelection = null;
			if (visitsMoreThan5) {
				sqlSelection = "visits > 5 AND (url LIKE ? OR url LIKE ? OR url LIKE ? )";
			} else {
				sqlSelection = "visits <= 5 AND (url LIKE ? OR url LIKE ? OR url LIKE ? )";
			}

			Cursor hisCursor = BrowserDatabase
					.getInstance()
					.getCurrentDatabase()
					.query("history", 
							ColumnNames.HISTORY_PROJECTION,
							sqlSelection, buildLikePatterns(queryStr), null, null,
							"visits DESC, last_visit DESC");
			addHistoryItems(list, hisCursor, queryStr);
		}
	}

	/**
	 * Cached parsed top-site list. It is held weakly, so garbage collection may clear it when
	 * nothing else refers to it, and it is then reloaded from file.
	 */
	private static WeakReference<EntryData[]> topSitesRef;
	/**
	 * Appends top sites whose URL starts with the query or has it right after "://" or ".", then
	 * sites with a keyword that begins with the lowercased query. URL matching is case-sensitive;
	 * keyword matching is not, because loadTopSites lowercases the keywords. A site can qualify in
	 * both loops, and addTopSite's contains check keeps an equal item from being added twice.
	 */
	private static void addTopSites(List list, String queryStr) {
		if (list.size() < 20) {
			// 热门网址
			EntryData[] topSites = null;
			if (topSitesRef != null) {
				topSites = topSitesRef.get();
			}

			if (topSites != null) {

			} else {
				topSites = loadTopSites();
				if (topSites != null) {
					topSitesRef = new WeakReference<EntryData[]>(topSites);
				}
			}

			if (topSites != null) {
				// 直接匹配
				for (int i = 0; i < topSites.length && list.size() < 20; i++) {
					EntryData site = topSites[i];
					if (site == null || site.url == null) {
						continue;
					}
					if (site.url.startsWith(queryStr)
							|| site.url.contains("://" + queryStr)
							|| site.url.contains("." + queryStr)) {
						addTopSite(list, site, queryStr);
					}
				}

				// keyword匹配
				String lowerQueryStr = queryStr.toLowerCase();
				for (int i = 0; i < topSites.length && list.size() < 20; i++) {
					EntryData site = topSites[i];
					// Entries that failed to parse are left null in the array and skipped here,
					// as in the URL loop above.
					if (site == null || site.tags == null) {
						continue;
					} 
					
					for (String tag : site.tags) {
						if (!TextUtils.isEmpty(tag) && tag.startsWith(lowerQueryStr)) {
							addTopSite(list, site, queryStr);
							break;
						}
					}
				}

			}// topSites found
		}
	}

	private static void addTopSite(List list, EntryData site, String queryStr) {
		SuggestionItem si = new SuggestionItem();
		si.title = site.title;
		si.text = site.url;
		si.url = site.url;
		si.keyword = queryStr;
		if (!list.contains(si)) {
			list.add(si);
		}
	}

	/**
	 * Fetches Google completions through a blocking HTTP GET that sends the system language, and
	 * adds them up to the 20-item cap, each linking to a Google search for that phrase. The
	 * response is read as a JSON array whose element 1 holds the suggestion strings. A protocol or
	 * IO error adds nothing; any other exception is rethrown as IllegalStateException when
	 * primaryFlag is set and only printed otherwise.
	 */
	private static void addGoogleSuggestions(List list, String queryStr) {
		String googleData = null;
		
		if (list.size() < 20) {
				
				String googleUrl = null;
				try {
					googleUrl = "http://www.google.com.hk/complete/search?hl={lang}&client=android&q={searchTerms}"
						.replace("{searchTerms}", URLEncoder.encode(queryStr, "UTF-8"))
	                    .replace("{lang}", AppConfig.getSystemLanguage());
				} catch (UnsupportedEncodingException e) {
					String m = "getSearchSuggestionFromGoogle; " + e;
					
					return ;
				}
							
				HttpClient2 client = new HttpClient2();
				try {
					googleData = client.get(googleUrl);
				} catch (ClientProtocolException e) {
					String m = "getSearchSuggestionFromGoogle; " + e;
				} catch (IOException e) {
					String m = "getSearchSuggestionFromGoogle; " + e;
				} catch (Exception e) {
					if (AppConfig.getInstance().primaryFlag) {
						throw new IllegalStateException("UrlSuggestionProvider error");
					} else {
						e.printStackTrace();
					}
				}
				
			if (googleData != null) {
				try {
					JSONArray sugs = new JSONArray(googleData).getJSONArray(1);
					String googleSearchIconUrl = "http://www.google.com.hk";
					// The favicon is fetched once and shared by every item in this batch; it may
					// be null.
					Bitmap bitmap = fetchFavicon(googleSearchIconUrl);
					for (int i = 0; i < sugs.length() && list.size() < 20; i++) {
						SuggestionItem item = new SuggestionItem();
						item.title = sugs.getString(i);
						item.text = "Google \"" + item.title + "\"";
						item.keyword = queryStr;
						try {
							item.url = "http://www.google.com/search?client=YOUR_CLIENT_ID&channel=channel1&q=%s"
									.replace("%s", URLEncoder.encode(item.title, "UTF-8"));
						} catch (UnsupportedEncodingException ex) {
							continue;
						}
						item.withIcon(bitmap);
						list.add(item);
					}
				} catch (JSONException e) {
					final String m = "parse google suggestion." + e;
				}
			}
		}
	}

	/**
	 * Works like the Google method, but sends the current time as the t parameter, cuts the JSON
	 * object from the first '{' to the last '}' of the body and reads its "s" array.
	 */
	private static void addBaiduSuggestions(List list, String queryStr) {
		String baiduData = null;
		
		if (list.size() < 20) {
			
			String baiduUrl = null;
			try {
				baiduUrl = "http://suggestion.baidu.com/su?wd={searchTerms}&t={time}&ie=utf-8"
						.replace("{searchTerms}", URLEncoder.encode(queryStr, "UTF-8"))
                        .replace("{time}", Long.toString(System.currentTimeMillis()));
			} catch (UnsupportedEncodingException e) {
				String m = "getSearchSuggestionFromBaidu; " + e;
				
				return ;
			}
						
			HttpClient2 client = new HttpClient2();
			try {
				baiduData = client.get(baiduUrl);
			} catch (ClientProtocolException e) {
				String m = "getSearchSuggestionFromBaidu; " + e;
			} catch (IOException e) {
				String m = "getSearchSuggestionFromBaidu; " + e;
			}
			
			if (baiduData != null) {
				String m = "baidu: " + baiduData;
				int startIndex = baiduData.indexOf('{');
				int endIndex = baiduData.lastIndexOf('}');
				// If either brace is missing, no suggestions are added.
				if (startIndex >= 0 && endIndex >= 0) {
					try {
						JSONArray sugs = new JSONObject(baiduData
								.substring(startIndex, endIndex + 1))
								.getJSONArray("s");
						String baiduSearchIconUrl = "http://www.baidu.com";
						Bitmap bitmap = fetchFavicon(baiduSearchIconUrl);
						for (int i = 0; i < sugs.length() && list.size() < 20; i++) {
							SuggestionItem item = new SuggestionItem();
							item.title = sugs.getString(i);
							item.text = "Baidu \"" + item.title + "\"";
							item.keyword = queryStr;
							try {
								item.url = "http://wap.baidu.com/s?from=YOUR_PARTNER_ID&word=%s".replace(
										"%s",
										URLEncoder.encode(item.title,
												"UTF-8"));
							} catch (UnsupportedEncodingException e) {
								continue;
							}
							item.withIcon(bitmap);
							list.add(item);
						}
					} catch (JSONException e) {
						m = "getSearchSuggestionFromBaidu; parse baidu suggestion:" + e;
					}
				}
			}
		}
	}

	/**
	 * Works like the Google method, but asks for at most ten suggestions and links each item to a
	 * Yandex search. On a JSON error the trace is printed, and items added before the failing
	 * entry stay in the list.
	 */
	private static void addYandexSuggestions(List list, String queryStr) {
		String yandexData = null;
		
		if (list.size() < 20) {
				
				String yandexUrl = null;
				try {
					yandexUrl = "http://suggest.yandex.ru/suggest?part={query}&n=10&nav=yes&mob=1&partner=YOUR_PARTNER_ID"
							.replace("{query}", URLEncoder.encode(queryStr, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					return ;
				}
							
				HttpClient2 client = new HttpClient2();
				try {
					yandexData = client.get(yandexUrl);
				} catch (ClientProtocolException e) {
					String m = "getSearchSuggestionFromBaidu; " + e;
				} catch (IOException e) {
					String m = "getSearchSuggestionFromBaidu; " + e;
				}

				if (yandexData != null) {
					String m = "response: " + yandexData;
					try {
						JSONArray jsonData = new JSONArray(yandexData);
						JSONArray sugs = jsonData.getJSONArray(1);
						String iconUrl = "http://yandex.ru/";
						Bitmap bitmap = fetchFavicon(iconUrl);
						for (int i = 0; i < sugs.length() && list.size() < 20; i++) {
							SuggestionItem item = new SuggestionItem();
							item.title = sugs.getString(i);
							item.text = "Яндекс \"" + item.title + "\"";
							item.keyword = queryStr;
							try {
								item.url = "http://yandex.ru/touchsearch?clid=YOUR_CLID&text=%s".replace(
										"%s",
										URLEncoder.encode(item.title,
												"UTF-8"));
							} catch (UnsupportedEncodingException e) {
								continue;
							}
							item.withIcon(bitmap);
							list.add(item);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
		}
	}
	
	/**
	 * Reads the "topsites" array from the bundled resource file. Keywords are lowercased and split
	 * on ';' into tags. An entry that fails to parse stays null in the array, and a missing title
	 * or url leaves only that field null. Returns null when the file is missing or empty, has no
	 * "topsites" key, or is not valid JSON.
	 */
	private static final EntryData[] loadTopSites() {
		String topSitesPath = ResourceManager.getInstance().getResourcePath("topsites");
		String topSitesJson = readFile(topSitesPath);
		if (!TextUtils.isEmpty(topSitesJson)) {
			try {
				JSONObject root = new JSONObject(topSitesJson);
				if (root.has("topsites")) {
					JSONArray topSitesArray = root.getJSONArray("topsites");
					EntryData[] topSites = new EntryData[topSitesArray.length()];
					for (int i = 0; i < topSitesArray.length(); i++) {
						try {
							EntryData site = new EntryData();
							JSONObject siteJson = topSitesArray.getJSONObject(i);
							if (siteJson.has("title")) {
								site.title = siteJson.getString("title");
							}

							if (siteJson.has("keywords")) {
								String keywordsString = siteJson.getString("keywords");
								if (!TextUtils.isEmpty(keywordsString)) {
									keywordsString = keywordsString.toLowerCase();
									site.tags = keywordsString.split(";");
								}
							}

							if (siteJson.has("url")) {
								site.url = siteJson.getString("url");
							}
							topSites[i] = site;
						} catch (JSONException e) {
							String m = "parse topsites item error:" + e;
							e.printStackTrace();
						}
					}// for

					return topSites;
				}
			} catch (JSONException e) {
				String m = "parse topsites error:" + e;
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Reads the whole file in 1024-char chunks with FileReader, so the platform's default charset
	 * applies. Returns null for a null path or on any read error, and closes the reader in every
	 * case.
	 */
	private static final String readFile(String path) {
		if (path == null) {
			return null;
		}

		StringBuffer mStringBuffer = new StringBuffer();
		FileReader mFileReader = null;

		try {
			mFileReader = new FileReader(path);
			char[] buffer = new char[1024];
			int count;
			while ((count = mFileReader.read(buffer)) != -1) {
				mStringBuffer.append(buffer, 0, count);
			}
			return mStringBuffer.toString();
		} catch (FileNotFoundException e) {
			String m = "read topsites file" + e;
		} catch (IOException e) {
			String m = "read topsites file" + e;
		} finally {
			if (mFileReader != null) {
				try {
					mFileReader.close();
				} catch (IOException e) {
					String m = "close file reader " + e;
				}
			}
		}

		return null;
	}

	/**
	 * Favicons keyed by a site's base URL. The map is created lazily on first use, and as a
	 * WeakHashMap it may drop an entry once its key is no longer referenced elsewhere.
	 */
	private static WeakHashMap iconCache = null;

	/**
	 * Returns the cached icon for the base URL, or downloads base + "/favicon.ico" and caches the
	 * decoded bitmap. A failed download caches nothing and returns null, so the next call tries
	 * again; a decode that yields null stores null, which also leads to a retry.
	 */
	private static Bitmap fetchFavicon(String urlQuery) {
		if (iconCache == null) {
			iconCache = new WeakHashMap(1);
		}

		Bitmap bitmap = (Bitmap) iconCache.get(urlQuery);
		if (bitmap == null) {
			HttpClient2 client = new HttpClient2();
			byte[] iconBytes = null;
			String googleSearchIconUrl = urlQuery + "/favicon.ico";
			try {
				iconBytes = client.getBytes(googleSearchIconUrl);
			} catch (ClientProtocolException e) {
				String m = "get icon;" + googleSearchIconUrl;
			} catch (IOException e) {
				String m = "get icon;" + googleSearchIconUrl;
			}

			if (iconBytes != null) {
				bitmap = BitmapFactory.decodeByteArray(iconBytes, 0,
						iconBytes.length);
				iconCache.put(urlQuery, bitmap);
			}
			bitmap = (Bitmap) iconCache.get(urlQuery);
		}
		return bitmap;
	}
}
