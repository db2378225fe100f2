/*
 * Process-wide singleton that picks web view details from AppConfig.sdkVersion, read once on
 * creation. At 14 and above it selects the V8 view class, the v8 preference XML,
 * WebSettingsV8Configurator and PreferencesHandlerV7; from 8 to 13 the same but with
 * MultiSdkSettings as configurator; below 8 the base view class and base preference XML.
 */
package com.mx.garralia.multiplesdk;

import android.content.Context;

import com.mx.garralia.AppConfig;
import com.mx.garralia.MxWebView;
import com.mx.garralia.MxWebViewV8;
import com.mx.garralia.free.mx200000008316.R;

public final class WebClientViewFactory {
    private int sdkVersion;

    private String className;
    private WebViewConfigurator webSettingsConfigurator;
    private PreferencesHandler preferencesHandler;
    private int xmlResId;

    private static WebClientViewFactory instance = null;

    private WebClientViewFactory() {
        this.sdkVersion = AppConfig.sdkVersion;
        // Below version 8 the configurator and preferences handler are never set, so their getters
        // return null.
        if (this.sdkVersion >= 14) {
            this.className = "com.mx.garralia.multiplesdk.MxWebClientViewV8";
            this.xmlResId = R.xml.browser_preferences_v8;
            this.webSettingsConfigurator = new WebSettingsV8Configurator();
            this.preferencesHandler = new PreferencesHandlerV7();
        } else if (this.sdkVersion >= 8) {
            this.className = "com.mx.garralia.multiplesdk.MxWebClientViewV8";
            this.xmlResId = R.xml.browser_preferences_v8;
            this.webSettingsConfigurator = new MultiSdkSettings();
            this.preferencesHandler = new PreferencesHandlerV7();
        } else {
            this.className = "com.mx.garralia.multiplesdk.MxWebClientView";
            this.xmlResId = R.xml.browser_preferences;
        }
    }

    public static WebClientViewFactory getInstance() {
        // Built on the first call and reused after that.
        if (instance == null) {
            instance = new WebClientViewFactory();
        }
        return instance;
    }

    public final String getClassName() {
        return className;
    }

    public final int getXmlResId() {
        return xmlResId;
    }

    public final WebViewConfigurator getWebSettingsConfigurator() {
        return webSettingsConfigurator;
    }

    public final PreferencesHandler getPreferencesHandler() {
        return preferencesHandler;
    }

    public final MxWebView createWebView(final Context context) {
        // For example, sdkVersion 7 gives an MxWebView, and 8 or more an MxWebViewV8.
        if (this.sdkVersion < 8) {
            return new MxWebView(context);
        }
        return new MxWebViewV8(context);
    }
}
