package com.mx.garralia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import com.mx.braretro.MxMenuItem;
import com.mx.garralia.multiplesdk.MxWebClientView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts the app as the start command does: the launcher activity from the package manager, its
 * looper idled, then each activity it starts in turn. The one launch helper for every test: gives
 * the controller of the last activity, or the activity itself.
 */
public final class WindowLauncher {
	private WindowLauncher() {
	}

	/** The controller of the launcher activity, set up and idled; started activities not followed. */
	public static ActivityController<? extends Activity> launcher() {
		Application app = RuntimeEnvironment.getApplication();
		// The launcher activity comes from the manifest. Android returns null when the package has
		// none, and build then fails.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return build(launch);
	}

	/** Idles, then follows every activity started since; returns the controller of the last one. */
	public static ActivityController<? extends Activity> follow(ActivityController<? extends Activity> controller) {
		Application app = RuntimeEnvironment.getApplication();
		// Idling first lets activities started from posted work be recorded before they are
		// followed.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next;
		// An intent with no component ends the loop. getNextStartedActivity has already taken it
		// off the queue, and any later intents stay there.
		while ((next = shadowOf(app).getNextStartedActivity()) != null && next.getComponent() != null) {
			controller = build(next);
		}
		return controller;
	}

	private static ActivityController<? extends Activity> build(Intent intent) {
		try {
			// asSubclass throws ClassCastException if the named class is not an Activity.
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
			shadowOf(Looper.getMainLooper()).idle();
			return controller;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The main window, reached from the launcher. */
	@SuppressWarnings("unchecked")
	public static ActivityController<MxBrowserActivity> mainWindow() {
		// The cast is unchecked. If the app ends on another activity, the failure appears only
		// where the result is used as MxBrowserActivity.
		return (ActivityController<MxBrowserActivity>) follow(launcher());
	}

	/** Starts the app and returns the activity it ends on, whatever it is. */
	public static Activity main() {
		// No idle here before following, because build has already idled after setting up the
		// launcher.
		return follow(launcher().get());
	}

	/** Starts the app and returns the main window it ends on. */
	public static MxBrowserActivity launch() {
		// This throws ClassCastException if the app ends on any other activity.
		return (MxBrowserActivity) main();
	}

	/** Starts the app and opens a page in a new tab. */
	public static MxBrowserActivity openPage(String url) {
		MxBrowserActivity activity = launch();
		activity.openUrl(url, true);
		idle();
		return activity;
	}

	/** The user touches the current tab's page where the hit test finds (type, extra) and holds: the menu's list. */
	public static ListView longPress(MxBrowserActivity activity, int type, String extra) {
		WebView webView = ((MxWebClientView) activity.getViewManager().getCurrentView()).getWebView();
		shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
		webView.setFocusableInTouchMode(true);
		assertTrue(webView.requestFocus());
		// The event is null because the listener is called directly rather than through a gesture
		// detector.
		new BrowserGestureListener(activity).onLongPress(null);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// This takes the first ListView in layout order and fails with IndexOutOfBoundsException
		// if the popup has none.
		return find(popup.getContentView(), ListView.class, new ArrayList<ListView>()).get(0);
	}

	/** Builds and sets up the activity an intent names, then idles. */
	public static Activity start(Intent intent) {
		return build(intent).get();
	}

	/** Follows every activity started since, as Android would; returns the last one. */
	public static Activity follow(Activity activity) {
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& next.getComponent() != null) {
			activity = start(next);
		}
		return activity;
	}

	/** Idles the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Collects the views of a class under root, in layout order. */
	public static <T extends View> List<T> find(View root, Class<T> type, List<T> out) {
		// root itself is included, and the search is depth-first with each parent before its
		// children.
		if (type.isInstance(root)) {
			out.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				find(((ViewGroup) root).getChildAt(i), type, out);
			}
		}
		return out;
	}

	/** The window is singleTask: intents it starts for itself come back through onNewIntent. */
	public static void deliverStartedIntents(MxBrowserActivity activity) {
		Intent next;
		// Peeking leaves intents for other activities queued. Only intents naming this window are
		// taken, and the loop stops at the first other one.
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()) != null
				&& next.getComponent() != null && MxBrowserActivity.class.getName().equals(next.getComponent().getClassName())) {
			shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			activity.onNewIntent(next);
			idle();
		}
	}

	/** Clicks the menu item with this command id, then hands the window the intents it started for itself. */
	public static void clickMenuItem(MxBrowserActivity activity, ListView menu, int commandId) {
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			// Every adapter item must be an MxMenuItem, or the cast fails.
			if (((MxMenuItem) menu.getAdapter().getItem(i)).getCommandId() == commandId) {
				menu.performItemClick(null, i, i);
				idle();
				deliverStartedIntents(activity);
				return;
			}
		}
		throw new AssertionError("no menu item " + commandId);
	}
}
