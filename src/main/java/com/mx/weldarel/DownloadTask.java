/*
 * Started by BannerDownloader.download, it streams a URL into the downloader's cache directory and
 * updates the banner's progress. Unless the download was cancelled, it then asks the banner's
 * handler to install the saved file.
 */
package com.mx.weldarel;

import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class DownloadTask implements Runnable {

	private BannerDownloader downloader;
	private final String url;

	DownloadTask(BannerDownloader downloader, String url) {
		this.downloader = downloader;
		this.url = url;
	}

	public final void run() {
		byte[] buffer = new byte[4096];
		try {
			URL u = new URL(url);
			HttpURLConnection connection = downloader.openConnection(u);
			connection.setRequestMethod("GET");
			HttpURLConnection.setFollowRedirects(true);
			// The content length is the divisor for the percentage below.
			int cl = connection.getContentLength();
			// The file name comes from the connection's URL through BannerView.getFileName,
			// keeping only the last path segment.
			String filename = new File(BannerView.getFileName(connection.getURL().toString())).getName();
			InputStream in = connection.getInputStream();

			OutputStream out = new FileOutputStream(downloader.cacheDir
					+ filename);
			int progress = 0;
			while (true) {
				int len = in.read(buffer);
				// A cancel stops copying after the current chunk; the partial file is kept and no
				// install message is sent.
				if (len == -1 || downloader.cancelled) {
					break;
				}
				byte[] data = new byte[len];
				System.arraycopy(buffer, 0, data, 0, data.length);
				out.write(data);
				progress += len;
				// Example: with cl at 10000, one full 4096-byte read gives progress 4096*100/10000
				// = 40.
				downloader.banner.progress = progress * 100 / cl;
				downloader.banner.handler.obtainMessage(515).sendToTarget();
			}
			in.close();
			out.close();

			// The dialog is dismissed both when the download finishes and when it is cancelled.
			if (downloader.banner.progressDialog.isShowing()) {
				downloader.banner.progressDialog.dismiss();
			}
			if (!downloader.cancelled) {
				Message msg = downloader.banner.handler
						.obtainMessage(BannerView.MESSAGE_INSTALL);
				msg.obj = downloader.cacheDir + filename;
				downloader.banner.handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
