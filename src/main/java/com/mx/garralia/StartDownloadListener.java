/*
 * Dialog click handler that shows the start_download_tip toast and then passes the stored URL to
 * DownloadManager.startDownload, with every other argument null, zero, false or a fixed value.
 */
package com.mx.garralia;

import android.content.DialogInterface;

import com.mx.garralia.download.DownloadManager;
import com.mx.garralia.free.mx200000008316.R;

final class StartDownloadListener implements DialogInterface.OnClickListener {

    private MxBrowserActivity activity;

    private String url;

    StartDownloadListener(MxBrowserActivity mxBrowserActivity, String str) {
        this.activity = mxBrowserActivity;
        this.url = str;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.showToastMessage(this.activity.getResources().getString(R.string.start_download_tip));
        DownloadManager.startDownload(this.activity, this.url, null, null, null, 0L, false, false, null, 3);
    }
}
