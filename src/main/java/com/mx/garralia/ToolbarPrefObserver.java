/*
 * Applies layout-mode preference changes to the activity's toolbar, except in full-screen mode,
 * where nothing changes.
 */
package com.mx.garralia;

import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.preferences.BrowserPreferences;

import java.util.Observable;
import java.util.Observer;

final class ToolbarPrefObserver implements Observer {
    private MxBrowserActivity activity;

    ToolbarPrefObserver(MxBrowserActivity activity) {
        this.activity = activity;
    }

    public final void update(Observable observable, Object obj) {
        if (!activity.isFullScreenMode()) {
            MxBrowserActivity.applyLayoutMode(activity, ((BrowserPreferences) observable).layoutMode);
            // Layout mode 2 puts the home icon in slot 4, shows that slot, and puts the
            // full-screen icon in slot 5. Other modes put the multi-window icon in slot 4 and
            // leave slot 5 alone.
            if (((BrowserPreferences) observable).layoutMode == 2) {
                activity.container.toolbar.updateButton(4, 0x8014, R.drawable.tb_btn_home, R.drawable.tb_float_btn_bg, activity);
                activity.container.toolbar.setButtonVisibility(4, 1);
                activity.container.toolbar.updateButton(5, 0x801b, R.drawable.tb_float_btn_fullscreen, R.drawable.tb_float_btn_bg, activity);
            } else {
                activity.container.toolbar.updateButton(4, 0x8050, R.drawable.tb_float_btn_multiwindow, R.drawable.tb_float_btn_bg, activity);
            }
        }
    }
}
