/*
 * Hosts a BannerView in a plain activity with its load and click URLs pointed at the stub ad
 * server, and waits until banner "1" is shown. Tests drive rotation by advancing the paused main
 * looper by BannerView.loopTimeout, then wait for the view to settle. Taps wait for the click
 * request thread and return the intent the tap started.
 */
package com.mx.weldarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.mx.garralia.account.TestAccounts;
import com.mx.stubs.StubServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The ad banner on a plain host activity, against the ad stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BannerViewTest {
	private BannerView banner;

	@Before
	public void attach() {
		StubServer.start();
		// These URLs are static, so each test sets them again here.
		BannerView.parseUrl = "http://ads.example/banner?app=test";
		BannerView.requestUrl = "http://ads.example/click?app=test";
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		banner = new BannerView(activity, null);
		FrameLayout frame = new FrameLayout(activity);
		frame.addView(banner);
		activity.setContentView(frame);
		shown("1");
	}

	private void shown(String bannerId) {
		// Being visible and no longer requesting means the load has completed, so the id check
		// sees the settled banner.
		TestAccounts.waitFor(() -> banner.getVisibility() == View.VISIBLE && !banner.requesting);
		assertEquals(bannerId, banner.bannerId);
	}

	private void loopTimeout() {
		// Advancing the clock by exactly loopTimeout runs the rotation callback that the view
		// schedules with that delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BannerView.loopTimeout));
	}

	private Intent tap() {
		banner.performClick();
		// Waiting for the request thread as well means the click has reached the server before it
		// is read.
		TestAccounts.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
				&& BannerExample.finished(BannerRequestThread.class));
		// Taking the intent consumes it, so a later tap sees only its own.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void bannersRotateInOneSessionTapsAreReportedAndAFailedLoadEndsTheRotation() throws Exception {
		String session = banner.getContext().getSharedPreferences("banner", 0).getString("sessionid", null);
		assertTrue(session, session.startsWith("session-"));
		Intent page = tap();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(banner.target, page.getDataString());
		try (InputStream in = new URL("http://ads.example/clicks").openStream()) {
			JSONArray clicks = new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONArray("clicks");
			// Only the newest click is checked, so earlier entries do not matter.
			assertEquals("1", clicks.getJSONObject(clicks.length() - 1).getString("bannerid"));
		}

		loopTimeout();
		shown("2");
		assertEquals(session, banner.sessionId);

		// The next rotation loads from an endpoint with no banner, so the load fails.
		BannerView.parseUrl = "http://ads.example/none?app=test";
		loopTimeout();
		TestAccounts.waitFor(() -> BannerExample.finished(BannerParseThread.class));
		BannerView.parseUrl = "http://ads.example/banner?app=test";
		// The URL is valid again, yet another timeout leaves the view hidden on banner "2", so the
		// rotation has stopped.
		loopTimeout();
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals("2", banner.bannerId); // nothing asked for banner 3
	}

	@Test
	public void downloadBannerDownloadsItsTargetAndOffersToInstallIt() {
		loopTimeout();
		shown("2");
		loopTimeout();
		shown("3");
		assertEquals("download", banner.type);
		Intent install = tap();
		// A download tap shows a progress dialog and finishes at 100 before the install intent
		// starts.
		assertTrue(banner.progressDialog != null && banner.progress == 100);
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(install.getData().getPath()).length() > 0);
		assertTrue(install.getData().getPath().endsWith("/offer-3.apk"));
	}
}
