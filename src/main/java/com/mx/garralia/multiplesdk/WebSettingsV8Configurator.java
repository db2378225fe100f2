/*
 * Applies the inherited settings, then reflectively calls setDisplayZoomControls(false) on the
 * WebSettings to hide the on-screen zoom buttons.
 */
package com.mx.garralia.multiplesdk;

import android.webkit.WebSettings;

import com.mx.calnovan.ReflectionUtil;
import com.mx.calnovan.ReflectionWrapException;

public final class WebSettingsV8Configurator extends MultiSdkSettings {
    @Override
    public final void applyWebSettings(final WebSettings webSettings) {
        super.applyWebSettings(webSettings);
        try {
            ReflectionUtil.invokeMethod(WebSettings.class, webSettings, "setDisplayZoomControls", new Class[]{Boolean.TYPE}, new Object[]{Boolean.valueOf(false)});
        } catch (ReflectionWrapException ex) {
            ex.printStackTrace();
        }
    }
}
