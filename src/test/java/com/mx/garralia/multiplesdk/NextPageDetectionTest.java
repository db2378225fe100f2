/*
 * Opens an ordinary page, checks that the shared NextPage script object from JsInterface is the
 * one installed on its WebView under "nextpage", then calls it as the page's script would. The
 * report must reach the page view, which stores the next URL, and show exactly one new tip toast
 * with the pre-read text.
 */
package com.mx.garralia.multiplesdk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;
import android.widget.TextView;
import com.mx.cyvonor.JsInterface;
import com.mx.cyvonor.NextPage;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.WindowLauncher;
import com.mx.garralia.free.mx200000008316.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** An ordinary page's "nextpage" script reports its next page link. */
@RunWith(RobolectricTestRunner.class)
public class NextPageDetectionTest {
	@Test
	public void pageReportingANextPageStoresItAndShowsTheTip() {
		MxBrowserActivity main = WindowLauncher.launch();
		main.openUrl("http://example.com/list", true);
		shadowOf(Looper.getMainLooper()).idle();
		MxWebClientView view = (MxWebClientView) main.getViewManager().getCurrentView();
		// The registry and the WebView must hold the same instance, so a call on it reaches the
		// page shown.
		NextPage page = (NextPage) JsInterface.getInstance().getJsObject("nextpage");
		assertSame(page, shadowOf(view.getWebView()).getJavascriptInterface("nextpage")); // installed on the page
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(7)); // earlier tips dismissed
		// Counted after earlier tips have run their course, so the plus one below comes from this
		// report alone.
		int toasts = ShadowToast.shownToastCount();
		page.onFoundNextPage("http://example.com/list?page=2");
		// The report is handled through the main looper, so the queue is drained before checking.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://example.com/list?page=2", view.getNextPageUrl());
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(main.getString(R.string.preread_tip),
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.user_guide_pre_tip)).getText().toString());
	}
}
