/*
 * Background task that deletes the WebView cache directory and then calls WebViewDatabase's
 * clearCache through reflection.
 */
package com.mx.garralia.task;

import android.content.Context;
import android.os.Handler;
import android.webkit.CacheManager;
import android.webkit.WebViewDatabase;

import com.mx.braretro.MxAsyncTask;
import com.mx.calnovan.FileUtil;
import com.mx.calnovan.ReflectionUtil;
import com.mx.calnovan.ReflectionWrapException;

final class ClearCacheTask extends MxAsyncTask {
    private Context context;
    private TaskFactory factory;

    ClearCacheTask(TaskFactory taskfactory, Handler handler, int i, Context context1) {
        super(handler, i);
        factory = taskfactory;
        context = context1;
    }

    @Override
    protected final void doInBackground() {
        FileUtil.deleteRecursively(CacheManager.getCacheFileBaseDir());
        try {
            // If this reflective call fails the error is only logged; by then the cache files have
            // already been deleted.
            ReflectionUtil.invokeMethod(WebViewDatabase.getInstance(context), "clearCache", null, null);
        } catch (ReflectionWrapException e) {
            e.printStackTrace();
        }
    }
}
