/*
 * Handles a dialog's confirm button. It shows a start toast, builds the download address from a
 * string resource with its parameters filled in by AppConfig, and passes that address and the
 * package's file name to DownloadManager.
 */
package com.mx.garralia.skincenter;

import android.content.DialogInterface;
import android.widget.Toast;

import com.mx.garralia.AppConfig;
import com.mx.garralia.download.DownloadManager;
import com.mx.garralia.free.mx200000008316.R;

/**
 * Downloads the DIY skin package; once installed it becomes the skin (DiySkinView.handleBroadcast).
 */
final class DiySkinDownloadConfirmListener implements DialogInterface.OnClickListener {

	/**
	 * Only its activity is used: as context for the toast, the resource string and the download.
	 */
	private DiySkinView diyView;

	DiySkinDownloadConfirmListener(DiySkinView dsv) {
		diyView = dsv;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Toast.makeText(diyView.activity, R.string.start_download_tip, Toast.LENGTH_SHORT).show();
		String downloadUrl = AppConfig.replaceUrlParams(diyView.activity.getString(R.string.diy_skin_download_url));
		DownloadManager.startDownload(diyView.activity, downloadUrl, "com.mx.garralia.skin.diy.apk", 3, false, false);
	}
}
