package com.mx.weldarel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mx.garralia.account.TestAccounts;
import com.mx.stubs.StubServer;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Example of the ad banner (see README): does the host app's part and no more. A plain activity
 * holds a BannerView whose parseUrl and requestUrl point at the ad stand-in (stubs AdStub,
 * ads.example). It prints each banner the view shows, taps it and prints what the tap did, lets the
 * loop timeout pass until the server says there is no next banner, and writes a picture of the
 * first banner to target/banner.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BannerExample {
	@Test
	public void run() throws Exception {
		StubServer.start();
		// These are static and read when the view makes its requests, so they are set before the
		// view exists.
		BannerView.parseUrl = "http://ads.example/banner?app=example";
		BannerView.requestUrl = "http://ads.example/click?app=example";
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BannerView banner = new BannerView(activity, null);
		LinearLayout layout = new LinearLayout(activity);
		// A fixed height of 100 px across the full width.
		layout.addView(banner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
		activity.setContentView(layout); // on the window: the banner asks for its first banner
		Application app = RuntimeEnvironment.getApplication();
		// Each round shows one banner. The loop ends only when the server says there is no next
		// one.
		while (true) {
			// Banners load off the main thread, so the test waits for the view to turn visible.
			TestAccounts.waitFor(() -> banner.getVisibility() == View.VISIBLE);
			System.out.println("banner " + banner.bannerId + " shown (" + banner.type + ", session " + banner.sessionId
					+ ", next " + banner.hasNext + "), target " + banner.target);
			// Only the banner with id "1" is pictured.
			if ("1".equals(banner.bannerId)) {
				picture(activity, "target/banner.png");
			}
			banner.performClick();
			// peek, not get, so the wait leaves the intent in place for the line below.
			TestAccounts.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
			Intent opened = shadowOf(app).getNextStartedActivity();
			// A download banner offers an install intent with data and type. Other banners open an
			// action on data.
			if ("download".equals(banner.type)) {
				System.out.println("  tap: downloaded with progress " + banner.progress + "%, offered to install "
						+ opened.getData() + " (" + opened.getType() + ")");
			} else {
				System.out.println("  tap: opened " + opened.getAction() + " " + opened.getData());
			}
			TestAccounts.waitFor(() -> finished(BannerRequestThread.class)); // the tap report has been sent
			if (!banner.hasNext) {
				break;
			}
			// Advances the main looper clock by loopTimeout so the rotation timer fires without
			// real waiting.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BannerView.loopTimeout));
			// Integer division turns milliseconds into whole seconds, for example 15000 into 15.
			System.out.println("  after " + BannerView.loopTimeout / 1000 + " s: hidden " + (banner.getVisibility() != View.VISIBLE));
		}
		System.out.println("no next banner: the rotation ends");
		try (InputStream in = new URL("http://ads.example/clicks").openStream()) {
			System.out.println("tap reports the ad server received: " + new String(in.readAllBytes(), "UTF-8"));
		}
	}

	/** True when no thread of the type runs: the banner's request or report has been answered. */
	static boolean finished(Class<? extends Thread> type) {
		// A snapshot of live threads. A thread started after this returns is not counted.
		return Thread.getAllStackTraces().keySet().stream().noneMatch(type::isInstance);
	}

	private static void picture(Activity activity, String png) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Exact 480 by 200 specs give the window a definite size without a screen. The bitmap has
		// the same size, so the whole window is drawn.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 200);
		Bitmap bitmap = Bitmap.createBitmap(480, 200, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  picture: " + png);
	}
}
