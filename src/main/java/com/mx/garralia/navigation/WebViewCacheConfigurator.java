/*
 * Configures a WebView's storage on construction. It turns on database and DOM storage, keeps both
 * the database and the app cache in the app-private "cache" directory, and sets the cache mode. No
 * state is kept afterwards.
 */
package com.mx.garralia.navigation;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

public final class WebViewCacheConfigurator {
    public WebViewCacheConfigurator(Activity host, WebView view){
        //enable database
        view.getSettings().setDatabaseEnabled(true);

        view.getSettings().setDomStorageEnabled(true);
        String databasePath = host.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        view.getSettings().setDatabasePath(databasePath);

        //enable cache
        view.getSettings().setAppCacheEnabled(true);
        view.getSettings().setAppCachePath(databasePath);
        //load from cache
        view.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

    }
}
