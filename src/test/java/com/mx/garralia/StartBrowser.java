package com.mx.garralia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (see README): does the host's part of starting the app as Android would. The
 * Application is created by Robolectric, the LAUNCHER activity is started and its looper idled, and
 * every activity it starts is followed. With -Durl=... the URL goes to the activity the app started
 * last in an ACTION_VIEW intent. Prints the texts that the window shows and writes a PNG of it. The
 * host's stand-ins (host.HostWebView, host.HostWebIconDatabase) and native graphics come from
 * robolectric.properties, which the tests share.
 */
@RunWith(RobolectricTestRunner.class)
public class StartBrowser {
	@Test
	public void start() throws Exception {
		// The stub server runs before the app starts, so requests made during launch get answers.
		com.mx.stubs.StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup() takes the activity through create, start, resume and visible, as a real launch
		// would.
		Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		activity = follow(app, activity);
		String url = System.getProperty("url");
		if (url != null && url.length() > 0) {
			Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// The VIEW intent is addressed to the last activity's class directly instead of being
			// resolved.
			view.setClass(app, activity.getClass());
			activity = follow(app, Robolectric.buildActivity(activity.getClass(), view).setup().get());
		}
		System.out.println("activity: " + activity.getClass().getName());
		dump(activity.getWindow().getDecorView(), "");
		View root = activity.getWindow().getDecorView();
		// Drawing needs an exact measure and layout first; the picture is always 480 x 800 px.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		String png = System.getProperty("png", "target/window.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("window picture: " + png);
	}

	/**
	 * Idles first so the activity's posted work (such as a hand-over) runs. It then builds each
	 * started activity in turn and returns the last one, or the argument if none was started. An
	 * intent without a component ends the walk.
	 */
	private static Activity follow(Application app, Activity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null && next.getComponent() != null) {
			try {
				activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	/**
	 * Skips invisible and gone subtrees whole. The indent is passed on unchanged, so the output is
	 * flat.
	 */
	private static void dump(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Ids above 0xffffff come from resource tables and have entry names. Generated view
			// ids do not, and would make getResourceEntryName throw.
			String id = view.getId() > 0xffffff ? view.getResources().getResourceEntryName(view.getId()) : "";
			System.out.println(indent + view.getClass().getSimpleName() + " " + id + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				dump(group.getChildAt(i), indent);
			}
		}
	}
}
