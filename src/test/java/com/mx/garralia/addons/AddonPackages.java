package com.mx.garralia.addons;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.mx.garralia.ResourceManager;

import java.io.File;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** The host's part for the add-on tests: installed add-on packages, the launched window, waiting. */
final class AddonPackages {
	/**
	 * Only static helpers; no instances.
	 */
	private AddonPackages() {
	}

	/** Installs a package whose activity answers com.mx.intent.action.PLUGIN in the category. */
	static ComponentName install(String pkg, int versionCode, String category, Bundle metaData) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = versionCode;
		// Version name is "1." plus the code, so code 3 gives "1.3".
		info.versionName = "1." + versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		// The label is the last package segment: "com.example.addon.gestures" shows as "gestures".
		info.applicationInfo.nonLocalizedLabel = pkg.substring(pkg.lastIndexOf('.') + 1);
		info.applicationInfo.metaData = metaData;
		// An add-on's launcher art is a plain bitmap.
		info.applicationInfo.icon = 0x7f020001;
		pm.addDrawableResolution(pkg, info.applicationInfo.icon, new BitmapDrawable(
				RuntimeEnvironment.getApplication().getResources(), Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
		pm.installPackage(info);
		// Installing also registers the plugin filter, so installed packages are always found by
		// the scan.
		return registerPlugin(pkg, category);
	}

	/** Registers the package's activity for com.mx.intent.action.PLUGIN in the category. */
	static ComponentName registerPlugin(String pkg, String category) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// Tests compare started intents against this component: the package name plus
		// ".PluginActivity".
		ComponentName component = new ComponentName(pkg, pkg + ".PluginActivity");
		// Registering the same package again is allowed; it just gains another filter.
		pm.addActivityIfNotPresent(component);
		IntentFilter filter = new IntentFilter("com.mx.intent.action.PLUGIN");
		filter.addCategory(category);
		try {
			pm.addIntentFilterForActivity(component, filter);
		} catch (Exception e) {
			// Wrapped so callers need no throws clause.
			throw new IllegalStateException(e);
		}
		return component;
	}

	/** The enabled point of the package for the point name. */
	static ExtensionPoint point(String pkg, String extensionPoint) {
		// Only enabled points are searched, so a disabled add-on fails here.
		for (Object o : AddonManager2.getInstance().getEnabledExtendPoints(extensionPoint)) {
			if (((ExtensionPoint) o).getAddon().getPackageId().equals(pkg)) {
				return (ExtensionPoint) o;
			}
		}
		throw new AssertionError("no " + extensionPoint + " point for " + pkg);
	}

	static void idle() {
		// Runs tasks due now; delayed posts need the clock moved, as in waitFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Polls for at most 10 s, idling the main looper between polls. */
	static boolean waitFor(BooleanSupplier check) throws InterruptedException {
		// Wall-clock deadline of 10 s; the check still runs once more after the deadline before
		// giving up.
		long end = System.currentTimeMillis() + 10000;
		while (!check.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			// The sleep lets background threads progress; each loop also moves the main looper's
			// clock 200 ms so delayed posts run.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
		return true;
	}

	/** Waits until the update check at start has installed the named resource from the stub server. */
	static boolean waitForResource(String name) throws InterruptedException {
		return waitFor(() -> {
			String path = ResourceManager.getResourcePath(name);
			// A file that exists but is still empty does not count as installed.
			return path != null && new File(path).length() > 0;
		});
	}

	/** Whether a view of the class is under root. */
	static boolean find(View root, Class<?> type) {
		// The root itself counts as a match.
		if (type.isInstance(root)) {
			return true;
		}
		if (root instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				if (find(((android.view.ViewGroup) root).getChildAt(i), type)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The view an add-on names in main_view_ex: built in the add-on's context, titled by itself. */
	public static class NotesView extends View {
		public NotesView(Context context) {
			super(context);
		}

		/**
		 * The wrapper test expects "Notes" as the tab title.
		 */
		public String getTitle() {
			return "Notes";
		}
	}
}
