/*
 * Lazily created singleton that maps a host name to a user agent override. init must run first: it
 * derives a user agent from a new WebView's default and stores it for one fixed host.
 * applyUserAgent sets the override for a URL's host on a WebView, or writes back the view's
 * current agent when there is none.
 */
package com.mx.garralia.preferences;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.HashMap;

public class UserAgentManager {
	private static final String TAG = UserAgentManager.class.getSimpleName();
	private HashMap userAgents;

	private static UserAgentManager instance = null;
	private Context context;

	public static UserAgentManager getInstance() {
		if (instance == null) {
			instance = new UserAgentManager();
		}
		return instance;
	}

	private UserAgentManager() {
		userAgents = new HashMap();
	}

	public final void init(Context context) {
		this.context = context;

		WebView webView = new WebView(this.context);
		WebSettings settings = webView.getSettings();
		StringBuffer ua = new StringBuffer();
		String ua_temp = settings.getUserAgentString();
		// The character just before "AppleWebKit" is replaced by "SampleBrowser", so "X
		// AppleWebKit/1" becomes "XSampleBrowserAppleWebKit/1"; without the marker an empty string
		// is stored.
		int position = ua_temp.indexOf("AppleWebKit");
		if (-1 != position) {
			ua.append(ua_temp.substring(0, position - 1));
			ua.append("SampleBrowser");
			ua.append(ua_temp.substring(position, ua_temp.length()));
		}
		ua_temp = ua.toString();

		userAgents.put(extractHost("http://i.ifeng.com"), ua_temp);
	}

	public final void applyUserAgent(WebView view, String url) {
		String ua = null;
		if (url != null) {
			ua = getUserAgent(url);
			String temp = "checkForUA ua = " + ua + ";url = " + url;
		}
		if (ua == null) {
			ua = view.getSettings().getUserAgentString();
		}
		String temp2 = "ua turn out = " + ua;
		view.getSettings().setUserAgentString(ua);
	}

	public final String getUserAgent(String url) {
		url = extractHost(url);
		return userAgents.containsKey(url) ? (String) this.userAgents
				.get(url) : null;
	}

	private static String extractHost(String url) {
		if (url.indexOf("http://") < 0) {
			url = "http://" + url;
		}
		return Uri.parse(url).getHost();
	}
}
