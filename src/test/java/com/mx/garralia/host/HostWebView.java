package com.mx.garralia.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Picture;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host stand-in for Android's WebView (named in robolectric.properties, so the start command and
 * every test run with it). It renders nothing, but behaves toward the app as a device's does: each
 * load (loadUrl, reload, back, forward) reports its start, visit, progress, title and finish to the
 * app's WebViewClient and WebChromeClient on the main looper, and a loaded URL enters the
 * back/forward list; a javascript: load runs no page and keeps the page's address; the view is laid
 * out, takes focus and runs a long press like any view (the app's menu opens through its parent);
 * requestFocusNodeHref answers with the hit test result's href; capturePicture gives an empty
 * picture, as nothing was rendered.
 * With no page to read, the title reported is the page's address.
 */
@Implements(WebView.class)
public class HostWebView extends ShadowWebView {
	@RealObject
	private WebView webView;
	private String lastScript;

	public static HostWebView of(WebView view) {
		return (HostWebView) Shadow.extract(view);
	}

	/** The last javascript: URL loaded: the last script the app ran in the page. */
	public String getLastScript() {
		return lastScript;
	}

	@Implementation
	@Override
	protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
		// A javascript: load skips the shadow's own load, so the URL, history and callbacks stay
		// as they were.
		if (url.startsWith("javascript:")) {
			lastScript = url;
		} else {
			super.loadUrl(url, additionalHttpHeaders);
			// Entering the URL in history is what lets canGoBack and canGoForward see it.
			pushEntryToHistory(url);
			reportLoad(url, false);
		}
	}

	@Implementation
	@Override
	protected void reload() {
		super.reload();
		reportLoad(getUrl(), true);
	}

	@Implementation
	@Override
	protected void goBack() {
		// With no entry to go to, nothing changes and nothing is reported.
		if (canGoBack()) {
			super.goBack();
			reportLoad(getUrl(), false);
		}
	}

	@Implementation
	@Override
	protected void goForward() {
		if (canGoForward()) {
			super.goForward();
			reportLoad(getUrl(), false);
		}
	}

	private void reportLoad(String url, boolean isReload) {
		// Posted, so callbacks come after the load call returns; tests must idle the main looper
		// to see them. The clients are read when the post runs, so clients set after the load
		// still get the callbacks.
		new Handler(Looper.getMainLooper()).post(() -> {
			WebViewClient client = getWebViewClient();
			WebChromeClient chrome = getWebChromeClient();
			// Nothing is reported if the view was destroyed before the post ran, or if there is no
			// URL, as on a reload with nothing loaded.
			if (wasDestroyCalled() || url == null) {
				return;
			}
			if (client != null) {
				client.onPageStarted(webView, url, null);
				client.doUpdateVisitedHistory(webView, url, isReload);
			}
			if (chrome != null) {
				// Progress reaches 50 before the title and 100 after it.
				chrome.onProgressChanged(webView, 50);
				chrome.onReceivedTitle(webView, url);
				chrome.onProgressChanged(webView, 100);
			}
			if (client != null) {
				client.onPageFinished(webView, url);
			}
		});
	}

	@Implementation
	protected boolean requestFocus(int direction, Rect previouslyFocusedRect) {
		// Calls ViewGroup's real requestFocus, bypassing the shadow's version, so the view can
		// take focus.
		return reflector(ViewGroupReflector.class, webView).requestFocus(direction, previouslyFocusedRect);
	}

	@Implementation
	protected boolean setFrame(int left, int top, int right, int bottom) {
		// The real setFrame gives the view its laid-out size.
		return reflector(ViewReflector.class, webView).setFrame(left, top, right, bottom);
	}

	/** ShadowView's own performLongClick has another return type, hence the name. */
	@Implementation(methodName = "performLongClick")
	protected boolean performViewLongClick() {
		// The real performLongClick runs the long-click listener, through which the app's menu
		// opens.
		return reflector(ViewReflector.class, webView).performLongClick();
	}

	@Implementation
	protected Picture capturePicture() {
		return new Picture();
	}

	@Implementation
	protected void requestFocusNodeHref(Message hrefMsg) {
		WebView.HitTestResult result = getHitTestResult();
		// The href is null when no hit test result is set.
		hrefMsg.getData().putString("url", result == null ? null : result.getExtra());
		// The message must have a target handler.
		hrefMsg.sendToTarget();
	}

	@ForType(ViewGroup.class)
	interface ViewGroupReflector {
		@Direct
		boolean requestFocus(int direction, Rect previouslyFocusedRect);
	}

	@ForType(View.class)
	interface ViewReflector {
		@Direct
		boolean setFrame(int left, int top, int right, int bottom);

		@Direct
		boolean performLongClick();
	}
}
