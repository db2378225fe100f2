/*
 * Configuration hook for web views in three steps: taking a context, taking shared preferences and
 * applying values to WebSettings.
 */
package com.mx.garralia.multiplesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebSettings;

public interface WebViewConfigurator {
    void applyContext(Context context);

    void applyPreferences(SharedPreferences sharedPreferences);

    void applyWebSettings(WebSettings webSettings);
}
