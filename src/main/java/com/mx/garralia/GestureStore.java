/*
 * Keeps one shared list of gestures. The static initializer reads AppConfig.dataDir as it stands
 * when this class first loads, which is the default path if init has not run yet. loadGestures
 * clears and refills the list while holding its lock.
 */
package com.mx.garralia;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class GestureStore {
	private static File gestureDir;
	private static List gestures;

	static {
		AppConfig.getInstance();
		String configDir = AppConfig.dataDir;
		gestureDir = new File(configDir, "MxGestures");
		gestures = new ArrayList();
	}

	public static void loadGestures(Context context) {
		List list = gestures;
		synchronized (list) {
			GestureInflater inflater = new GestureInflater(context);
			gestures.clear();
			inflater.loadGestures(gestures);
		}
	}

	public static List getGestures() {
		return gestures;
	}
}
