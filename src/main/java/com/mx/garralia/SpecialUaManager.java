/*
 * Decides which user-agent string a URL gets: hosts in specialSites get a fixed mobile user agent,
 * and all others keep the caller's default. init starts an asynchronous load of a site-list XML
 * file from external storage and hands it to a SpecialUaSitesParser built around this manager.
 * Until sites are added, every URL gets the default.
 */
package com.mx.garralia;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import com.mx.garralia.task.ContentLoader;
import com.mx.braretro.TaskExecutor;
import com.mx.braretro.resource.XmlHandler;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

public class SpecialUaManager {
    static final String TAG = SpecialUaManager.class.getSimpleName();
    private static SpecialUaManager instance;
    private Context context;
    private XmlHandler listener;
    ArrayList specialSites;

    private SpecialUaManager() {
        specialSites = new ArrayList();
    }

    public final void init(Context context1) {
        context = context1;
        listener = new SpecialUaSitesParser(this);
        TaskExecutor.getInstance().execute(
                new ContentLoader(context, "/sdcard/special_ua_sites.xml", listener));
    }

    /**
     * The host is compared exactly after trimming, without lowercasing, so its case must match the
     * stored entry. A malformed URL is logged and treated as not special.
     */
    private boolean isSpecialSite(String url) {
        android.util.Log.i(TAG, (new StringBuilder()).append("isSpecialSite url = ").append(url)
                .toString());
        boolean flag = false;
        try {
            Object obj = (new URL(url)).getHost().trim();
            flag = specialSites.contains(obj);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return flag;
    }

    public static SpecialUaManager getInstance() {
        if (instance == null) {
            synchronized (SpecialUaManager.class) {
                if (instance == null) {
                    instance = new SpecialUaManager();
                }
            }
        }
        return instance;
    }

    /**
     * Logs the whole site list on every call, then returns the fixed string for a special host or
     * d unchanged otherwise.
     */
    public final String getUserAgent(String url, String d) {
        android.util.Log.i(TAG, (new StringBuilder()).append("getSpecialUa = ")
                .append(Arrays.toString(specialSites.toArray())).toString());
        if (isSpecialSite(url)) {
            return "Mozilla/5.0 (iPhone; U; CPU iPhone OS 2_2 like Mac OS X; en-us)Maxthon AppleWebKit/525.18.1 (KHTML, like Gecko) Version/3.1.1 Mobile/5G77 Safari/525.20";
        }

        return d;
    }

    public static void setWebViewUa(WebView view, String ua) {
        android.util.Log.i(TAG, new StringBuilder().append("setWebViewUa view = ").append(view)
                .append("; ua = ").append(ua).toString());
        // A null view or a null string leaves the WebView's settings untouched.
        if (ua != null && view != null) {
            view.getSettings().setUserAgentString(ua);
        }
    }
}
