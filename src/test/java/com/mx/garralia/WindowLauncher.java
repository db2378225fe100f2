package com.mx.garralia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as the start command does: the launcher activity from the package manager, its
 * looper idled, then each activity it starts in turn. Returns the controller of the last one.
 */
final class WindowLauncher {
	private WindowLauncher() {
	}

	static ActivityController<? extends Activity> launcher() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(launch);
	}

	static ActivityController<? extends Activity> follow(ActivityController<? extends Activity> controller) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null && next.getComponent() != null) {
			controller = start(next);
		}
		return controller;
	}

	private static ActivityController<? extends Activity> start(Intent intent) {
		try {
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
	static ActivityController<MxBrowserActivity> mainWindow() {
		return (ActivityController<MxBrowserActivity>) follow(launcher());
	}
}
