/*
 * Opens MxActivityClientView through a view URL whose url parameter is percent-encoded, then plays
 * the WebView's callbacks by hand through the shadow's clients. Reported progress reaches the view
 * and puts the address panel in loading mode, a clicked link is loaded in the same WebView, and a
 * host-lookup error loads the bundled 404 asset.
 */
package com.mx.garralia.clientviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.WindowLauncher;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The activity web view loads its page, keeps links, reports progress, shows 404 on error. */
@RunWith(RobolectricTestRunner.class)
public class MxActivityClientViewTest {

	@Test
	public void loadsPageReportsProgressAndShows404OnError() throws Exception {
		MxBrowserActivity main = WindowLauncher.launch();
		main.openUrl("mx://views/com.mx.garralia.clientviews.MxActivityClientView?url=http%3A%2F%2Fevents.example%2Fspring.html%3Fa%3D1", false);
		shadowOf(Looper.getMainLooper()).idle();

		MxActivityClientView view = (MxActivityClientView) main.getViewManager().getCurrentView();
		WebView webView = (WebView) view.getChildAt(0);
		// The url parameter is decoded before loading, so %3A, %2F, %3F and %3D come back as :, /,
		// ? and =.
		assertEquals("http://events.example/spring.html?a=1", shadowOf(webView).getLastLoadedUrl());

		// What the WebView reports while a load is under way.
		WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
		chrome.onProgressChanged(webView, 40);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(40, view.getLoadingProgress());
		assertEquals(1, main.addressPanel.getMode()); // loading

		// A link stays in the view.
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// Returning true means the view handles the link itself by loading it in this WebView.
		assertTrue(client.shouldOverrideUrlLoading(webView, "http://events.example/prizes.html"));
		assertEquals("http://events.example/prizes.html", shadowOf(webView).getLastLoadedUrl());

		// A failed load shows the bundled error page.
		client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "host not found", "http://events.example/prizes.html");
		assertEquals("file:///android_asset/404.html", shadowOf(webView).getLastLoadedUrl());
		// Reads the asset to confirm that the error page ships with the app and mentions 404.
		try (InputStream in = main.getAssets().open("404.html")) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("404"));
		}
	}
}
