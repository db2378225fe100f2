/*
 * Fetches banner data off the main thread and marks the banner as requesting for the whole fetch.
 */
package com.mx.weldarel;

import android.util.Log;

final class BannerRequestThread extends Thread {

    private BannerView banner;

    BannerRequestThread(BannerView banner) {
        this.banner = banner;
    }

    public final void run() {
        banner.requesting = true;
        try {
            String url = BannerView.requestUrl;

            if (banner.bannerId != null) {
                // Adds the current banner id to the request as a query parameter.
                url += ("&bannerid=" + banner.bannerId);
            }

            Log.i("test", url);
            banner.fetch(url);
        } catch (Exception e) {

        } finally {
            // Cleared even when the fetch throws, so BannerHandler can hide the banner again.
            banner.requesting = false;
        }
    }
}
