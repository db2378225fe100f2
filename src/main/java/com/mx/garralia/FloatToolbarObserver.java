/*
 * Reacts to BrowserPreferences changes by copying the cover-layer flag into the main view
 * controller and toggling float toolbar buttons. Slots 2 and 3 follow the zoom-buttons setting,
 * and slot 5 follows full-screen mode or layout mode 2.
 */
package com.mx.garralia;

import com.mx.garralia.baseui.FloatToolbar;
import com.mx.garralia.preferences.BrowserPreferences;

import java.util.Observable;
import java.util.Observer;

final class FloatToolbarObserver implements Observer {
    private MainViewController owner;
    private FloatToolbar toolbar;

    FloatToolbarObserver(MainViewController mainviewcontroller, FloatToolbar floattoolbar) {
        owner = mainviewcontroller;
        toolbar = floattoolbar;
    }

    /**
     * The observable must be a BrowserPreferences, or the casts throw; obj is ignored.
     */
    public final void update(Observable observable, Object obj) {
        boolean showButtons = ((BrowserPreferences) observable).zoomButtonsEnabled;
        owner.coverEnabled = ((BrowserPreferences) observable).coverLayerEnabled;
        FloatToolbar floatToolbar = toolbar;
        // A toolbar without children is left untouched, both here and for slot 5.
        if (floatToolbar.getChildCount() != 0) {
            if (showButtons) {
                floatToolbar.setButtonVisibility(2, 1);
                floatToolbar.setButtonVisibility(3, 1);
            } else {
                floatToolbar.setButtonVisibility(2, 0);
                floatToolbar.setButtonVisibility(3, 0);
            }
        }

        boolean show = owner.activity.isFullScreenMode()
                || ((BrowserPreferences) observable).layoutMode == 2;
        if (toolbar.getChildCount() != 0) {
            if (show) {
                toolbar.setButtonVisibility(5, 1);
            } else {
                toolbar.setButtonVisibility(5, 0);
            }
        }
    }
}
