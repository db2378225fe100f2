/*
 * At the splash screen's first idle moment, initialises the application's modules, starts the
 * browser activity with the start action and finishes the splash. It returns false so it runs only
 * once.
 */
package com.mx.garralia;

import android.content.Intent;
import android.os.MessageQueue;

final class SplashIdleHandler implements MessageQueue.IdleHandler {
    private SplashActivity activity;

    SplashIdleHandler(SplashActivity activity) {
        this.activity = activity;
    }

    public final boolean queueIdle() {
        ((MxBrowser) activity.getApplication()).initModules();
        Intent intent = new Intent("com.mx.garralia.START_BROWSER");
        intent.setClass(activity, MxBrowserActivity.class);
        activity.startActivity(intent);
        activity.finish();
        return false;
    }
}
