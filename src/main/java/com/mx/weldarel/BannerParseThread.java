/*
 * Runs one banner request off the main thread. It fetches BannerView.parseUrl, appending the
 * stored session id when one exists, then parses the "banner" object of the JSON reply and writes
 * its fields directly into the BannerView. The requesting flag stays true for the whole run. With
 * a non-empty target, it loads the image and posts message 512 to the banner's handler. Any
 * exception posts 37 and calls BannerView.onLoadFailed.
 */
package com.mx.weldarel;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

final class BannerParseThread extends Thread {

    private BannerView banner;

    BannerParseThread(BannerView banner) {
        this.banner = banner;
    }

    public final void run() {
        banner.requesting = true;
        try {
            String url = BannerView.parseUrl;

            if (banner.sessionId != null) {
                url += ("&sessionid=" + banner.sessionId);
            }

            byte[] data = banner.fetch(url);
            // A null body ends quietly, with no failure message; the finally block still clears
            // requesting.
            if (data == null)
                return;
            String jsstring = new String(data, "utf-8");
            Log.i("test", "jsstring:" + jsstring);
            JSONObject json = new JSONObject(jsstring);
            json = json.getJSONObject("banner");

            String smallbanner = json.getString("src");
            banner.target = json.getString("target");
            banner.hasNext = json.getBoolean("next");
            banner.closeable = json.getBoolean("closeable");
            banner.bannerId = json.getString("bannerid");
            int looptimeout = json.getInt("looptimeout");
            if (looptimeout > 0) {
                // Seconds become milliseconds, so 30 becomes 30000. Zero or a negative value keeps
                // the previous static value, which is shared by every banner.
                BannerView.loopTimeout = looptimeout * 1000;
            }
            // Only the first reply's session id is taken; it is persisted under "banner" so later
            // requests carry it.
            if (banner.sessionId == null) {
                banner.sessionId = json.getString("sessionid");
                SharedPreferences prefs = banner.getContext()
                        .getSharedPreferences(
                                "banner",
                                Context.MODE_PRIVATE);
                prefs.edit()
                        .putString("sessionid",
                                banner.sessionId).commit();
            }
            banner.type = json.getString("type");
            // With an empty target, the fields above are still updated, but no image is loaded and
            // no message is sent.
            if (!TextUtils.isEmpty(banner.target)) {
                banner.bannerDrawable = banner.loadBanner(smallbanner,
                        "/sdcard/cache/");
                banner.handler.sendEmptyMessage(512);
            }
        } catch (Exception e) {
            e.printStackTrace();
            banner.handler.sendEmptyMessage(37);
            BannerView.onLoadFailed(banner);
        } finally {
            banner.requesting = false;
        }
    }
}
