/*
 * Opens MxLocalWebClientView on a bundled asset page through its view URL and checks that the
 * WebView loaded that page. It then feeds a title through the chrome client and checks that the
 * single tab now shows it.
 */
package com.mx.garralia.clientviews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.WindowLauncher;
import com.mx.garralia.free.mx200000008316.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The local web view loads its local page and gives the page's title to the tab. */
@RunWith(RobolectricTestRunner.class)
public class MxLocalWebClientViewTest {

	@Test
	public void loadsLocalPageAndReportsTitleToTab() {
		MxBrowserActivity main = WindowLauncher.launch();
		main.openUrl("mx://views/com.mx.garralia.clientviews.MxLocalWebClientView?url=file:///android_asset/read.html", false);
		shadowOf(Looper.getMainLooper()).idle();

		MxLocalWebClientView view = (MxLocalWebClientView) main.getViewManager().getCurrentView();
		WebView webView = (WebView) view.getChildAt(0);
		assertEquals("file:///android_asset/read.html", shadowOf(webView).getLastLoadedUrl());

		// What the WebView reports once the page has its own title.
		shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Reading");
		// The title goes to the existing tab instead of a new one, so the count stays at one and
		// only its title text changes.
		assertEquals(1, main.tabPanel.getTabCount());
		assertEquals("Reading", ((TextView) main.tabPanel.findViewById(R.id.title)).getText().toString());
	}
}
