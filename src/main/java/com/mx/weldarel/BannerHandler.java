/*
 * Does the banner's UI work on the handler's thread, choosing the action by message code. The
 * codes show the fetched drawable, hide the banner after a loop delay, perform a click, hide the
 * banner at once, update download progress, or open the package installer for a downloaded file.
 */
package com.mx.weldarel;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

final class BannerHandler extends Handler {

    private BannerView banner;

    BannerHandler(BannerView banner) {
        this.banner = banner;
    }

    public final void handleMessage(Message msg) {
        if (msg.what == 512) {
            // There is nothing to show until a drawable has been fetched, and nothing is shown
            // while banners are disabled globally.
            if (banner.bannerDrawable == null || BannerView.disabled)
                return;

            banner.setVisibility(View.VISIBLE);
            banner.setBackgroundDrawable(banner.bannerDrawable);

            // When another banner is pending, a single 513 is scheduled after loopTimeout;
            // removing any queued 513 first keeps only one in the queue.
            if (banner.hasNext && !banner.stopped) {
                banner.handler.removeMessages(513);
                banner.handler.sendEmptyMessageDelayed(513, BannerView.loopTimeout);
            }
        } else if (msg.what == 513) {
            banner.handler.removeMessages(513);
            // While a request is running, the banner is left showing.
            if (!banner.requesting) {
                BannerView.hideBanner(banner);
            }
        } else if (msg.what == 516) {
            banner.handler.removeMessages(516);
            Log.i("test", "================= do click banner =================");
            BannerView.onBannerClicked(banner);
        } else if (msg.what == 37) {
            banner.setVisibility(View.GONE);
        } else if (msg.what == 515) {
            // banner.progress holds a percentage written by the download thread.
            banner.progressDialog.setProgress(banner.progress);
        } else if (msg.what == BannerView.MESSAGE_INSTALL) {
            String path = (String) msg.obj;
            Intent intall = new Intent(Intent.ACTION_VIEW);
            // The path from DownloadTask becomes a file URI with the Android package MIME type, so
            // the system installer handles it.
            intall.setDataAndType(Uri.parse("file://" + path),
                    "application/vnd.android.package-archive");
            banner.getContext().startActivity(intall);
        }
    }
}
