/*
 * On click, starts a download of the tablet APK through DownloadManager, saved as
 * mxbrowser_tablet.apk with the fixed options given in the call.
 */
package com.mx.garralia;

import android.content.DialogInterface;

import com.mx.garralia.download.DownloadManager;

final class TabletApkDownloadListener implements DialogInterface.OnClickListener {
	private MxBrowserActivity activity;

	TabletApkDownloadListener(MxBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		DownloadManager.startDownload(activity, "http://mobile.example//download/browser/2821/mxbrowser_tablet_8266.apk", "mxbrowser_tablet.apk", 3, Boolean.valueOf(false), true);
	}
}
