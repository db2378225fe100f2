/*
 * Drives MxBrowserActivity.loadUrl as the address bar does and reads back, through the WebView
 * shadow, the last URL loaded and the user agent set on the current tab's WebView. Three rule sets
 * are covered: how a bare host, a full URL or a search phrase becomes a URL, how GateRedirector
 * rewrites some hosts, and which agent UserAgentManager or SpecialUaManager picks for a site.
 */
package com.mx.garralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.mx.garralia.multiplesdk.MxWebClientView;
import com.mx.garralia.preferences.UserAgentManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboWebSettings;

/**
 * How an address becomes the URL a tab's WebView loads, and with which user agent.
 */
@RunWith(RobolectricTestRunner.class)
public class UrlRulesTest {
	private static final String IPHONE_UA = "Mozilla/5.0 (iPhone; U; CPU iPhone OS 2_2 like Mac OS X; en-us)Maxthon AppleWebKit/525.18.1 (KHTML, like Gecko) Version/3.1.1 Mobile/5G77 Safari/525.20";
	private MxBrowserActivity main;

	@Before
	public void launch() {
		main = WindowLauncher.mainWindow().get();
	}

	@Test
	public void addressRules() {
		assertEquals("http://www.example.com", load("www.example.com"));
		assertEquals("https://secure.example/a?b=c", load("https://secure.example/a?b=c"));
		// Text that is not an address becomes a search query, form-encoded: "c++ & java" turns
		// each '+' into %2B, '&' into %26 and each space into '+'.
		assertEquals("http://www.google.com/search?client=YOUR_CLIENT_ID&channel=channel1&q=c%2B%2B+%26+java", load("c++ & java"));
	}

	@Test
	public void gateRewriting() {
		GateRedirector gate = GateRedirector.getInstance();
		assertEquals("http://m.tianya.cn/", gate.rewriteUrl("http://wap.tianya.cn/forum/1"));
		assertEquals("http://w2w.spforum.net/?http://wap.zhulang.com/b/1", gate.rewriteUrl("http://wap.zhulang.com/b/1"));
		assertEquals("http://gate.baidu.com/tc?from=1090q&src=http://m.cnbeta.com/a", gate.rewriteUrl("http://m.cnbeta.com/a"));
		// A host with no rewrite rule comes back unchanged.
		assertEquals("http://www.example.com/x", gate.rewriteUrl("http://www.example.com/x"));
		// loadUrl applies the same rewrite, so a typed address with no scheme still ends up at the
		// rewritten URL.
		assertEquals("http://m.tianya.cn/", load("wap.tianya.cn/forum/1"));
	}

	@Test
	public void userAgentRules() {
		// Fixes the WebView default agent; ifengUa below is this default with a marker inserted
		// before AppleWebKit, so the expected value depends on it.
		RoboWebSettings.setDefaultUserAgentOverride("Mozilla/5.0 (Linux; Android 15) AppleWebKit/537.36 Mobile Safari/537.36");
		SpecialUaManager.getInstance().specialSites.add("m.special.example");
		try {
			UserAgentManager agents = UserAgentManager.getInstance();
			agents.init(main);
			String ifengUa = "Mozilla/5.0 (Linux; Android 15)SampleBrowserAppleWebKit/537.36 Mobile Safari/537.36";
			assertEquals(ifengUa, agents.getUserAgent("http://i.ifeng.com/news"));
			assertNull(agents.getUserAgent("http://www.example.com/"));

			load("i.ifeng.com/news");
			assertEquals(ifengUa, webView().getSettings().getUserAgentString());
			load("http://m.special.example/");
			assertEquals(IPHONE_UA, webView().getSettings().getUserAgentString());
		} finally {
			// Both singletons outlive the test, so the added site and the default override are
			// undone even when an assertion fails.
			SpecialUaManager.getInstance().specialSites.remove("m.special.example");
			RoboWebSettings.setDefaultUserAgentOverride(null);
		}
	}

	/** Goes to the address as the address bar does, and answers what the current tab's WebView loaded. */
	private String load(String address) {
		main.loadUrl(address, false);
		// The shadow records the URL actually passed to the WebView, so the result reflects any
		// rewriting done by loadUrl.
		return shadowOf(webView()).getLastLoadedUrl();
	}

	private WebView webView() {
		return ((MxWebClientView) main.getViewManager().getCurrentView()).getWebView();
	}
}
