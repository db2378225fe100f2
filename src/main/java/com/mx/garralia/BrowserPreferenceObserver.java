/*
 * Observer that reapplies browser preferences to the activity whenever the observed
 * BrowserPreferences notifies. In one pass it sets gesture handling on the activity's container
 * from gestureMode, normalises the download path into AppConfig.downloadDir, and sets the
 * requested screen orientation.
 */
package com.mx.garralia;

import android.graphics.Color;
import android.preference.PreferenceManager;

import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.preferences.OrientationMode;

import java.util.Observable;
import java.util.Observer;

final class BrowserPreferenceObserver implements Observer {

    private MxBrowserActivity activity;

    BrowserPreferenceObserver(MxBrowserActivity mxBrowserActivity) {
        this(mxBrowserActivity, (byte) 0);
    }

    private BrowserPreferenceObserver(MxBrowserActivity mxBrowserActivity, byte b) {
        this.activity = mxBrowserActivity;
    }

    @Override
    public final void update(Observable observable, Object obj) {
        BrowserPreferences browserPreferences = (BrowserPreferences) observable;
        PreferenceManager.getDefaultSharedPreferences(this.activity);
        String gestureMode = BrowserPreferences.getInstance().gestureMode;
        // When the container does not exist yet the gesture settings are skipped while the rest
        // still applies; a gestureMode other than the three names handled changes nothing.
        if (this.activity.container != null) {
            if (gestureMode.equals("close")) {
                this.activity.container.setMainViewEnabled(false);
            } else if (gestureMode.equals("open")) {
                this.activity.container.setMainViewEnabled(true);
                this.activity.container.setGestureAlpha(1224736512);
            } else if (gestureMode.equals("cancel_gesture_trace")) {
                this.activity.container.setMainViewEnabled(true);
                this.activity.container.setGestureAlpha(Color.alpha(0));
            }
        }
        String path = browserPreferences.downloadPath;
        String downloadDir;
        // An empty path, or one already ending in a slash, is kept; otherwise one slash is
        // appended, e.g. /sdcard/dl becomes /sdcard/dl/.
        if (path.length() <= 0 || path.subSequence(path.length() - 1, path.length()).equals("/")) {
            downloadDir = path;
        } else {
            downloadDir = path + "/";
        }
        AppConfig.downloadDir = downloadDir;
        MxBrowserActivity mxBrowserActivity = this.activity;
        OrientationMode orientationMode = BrowserPreferences.getInstance().orientation;
        if (orientationMode == OrientationMode.Auto) {
            // 2 requests the user's orientation, 0 landscape and 1 portrait; every mode other than
            // Auto and Landscape falls through to portrait.
            mxBrowserActivity.setRequestedOrientation(2);
        } else if (orientationMode == OrientationMode.Landscape) {
            mxBrowserActivity.setRequestedOrientation(0);
        } else {
            mxBrowserActivity.setRequestedOrientation(1);
        }
    }
}
