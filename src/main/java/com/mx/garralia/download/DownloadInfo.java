package com.mx.garralia.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * In-memory copy of one download row, kept by DownloadService and worked on by its DownloadThread.
 */
public final class DownloadInfo {
	/**
	 * The row's _id. The service keeps its list in ascending id order, and FileScanThread's merge
	 * relies on that.
	 */
	public int id;
	public String uri;
	public boolean noIntegrity;
	public String hint;
	public String fileName;
	public String mimeType;
	public int destination;
	public int visibility;
	/**
	 * 1 asks the running DownloadThread to stop at its next read. It is written and read under
	 * this object's lock.
	 */
	public int control;
	/**
	 * 192 is running and 193 is waiting to retry or stopped. 490 is set when the row is deleted,
	 * and the thread checks for it between reads.
	 */
	public int status;
	/**
	 * Counts retryable failures. DownloadThread sets it back to 0 on success and keeps the failure
	 * status from the fifth on.
	 */
	public int numFailed;
	/**
	 * Low 28 bits of the "method" column: the delay in milliseconds a server asked for before a
	 * retry.
	 */
	public int methodValue;
	/**
	 * High 4 bits of the "method" column: how many redirects were followed.
	 */
	public int methodFlags;
	public long lastModified;
	public String notificationPackage;
	public String notificationClass;
	public String notificationExtras;
	public String cookies;
	public String userAgent;
	public String referer;
	public int totalBytes;
	public int currentBytes;
	public String etag;
	public boolean scanned;
	/**
	 * Cleared by DownloadThread.finish once the outcome is written.
	 */
	public boolean hasActiveThread;

	public DownloadInfo(int id, String uri, boolean noIntegrity, String hint, String fileName,
			String mimeType, int destination, int visibility, int control, int status,
			int numFailed, int methodValue, int methodFlags, long lastModified,
			String notificationPackage, String notificationClass, String notificationExtras,
			String cookies, String userAgent, String referer, int totalBytes, int currentBytes,
			String etag, boolean scanned) {
		this.id = id;
		this.uri = uri;
		this.noIntegrity = noIntegrity;
		this.hint = hint;
		this.fileName = fileName;
		this.mimeType = mimeType;
		this.destination = destination;
		this.visibility = visibility;
		this.control = control;
		this.status = status;
		this.numFailed = numFailed;
		this.methodValue = methodValue;
		this.methodFlags = methodFlags;
		this.lastModified = lastModified;
		this.notificationPackage = notificationPackage;
		this.notificationClass = notificationClass;
		this.notificationExtras = notificationExtras;
		this.cookies = cookies;
		this.userAgent = userAgent;
		this.referer = referer;
		this.totalBytes = totalBytes;
		this.currentBytes = currentBytes;
		this.etag = etag;
		this.scanned = scanned;
	}

	/**
	 * When a failed download may be tried again: the server's delay if it gave one, otherwise 30
	 * seconds doubled for every earlier failure, counted from the row's last change.
	 */
	public long restartTime() {
		if (methodValue > 0) {
			// methodValue is already in milliseconds, since DownloadThread stores Retry-After
			// times 1000.
			return lastModified + methodValue;
		}
		// With numFailed 3 the wait is 30000 * 2^2 = 120000 ms, two minutes after lastModified.
		return lastModified + 30000L * (1 << (numFailed - 1));
	}

	/**
	 * Downloads only run while a network is connected.
	 */
	public boolean canUseNetwork(boolean networkAvailable) {
		return networkAvailable;
	}

	/**
	 * Tells the package that queued the download that its status changed, with the row's Uri as
	 * data.
	 */
	public void notifyStatus(Uri contentUri, Context context) {
		if (notificationPackage == null) {
			return;
		}
		Intent intent = new Intent("android.intent.action.DOWNLOAD_COMPLETED");
		// setPackage limits delivery to notificationPackage, so other apps do not receive the
		// broadcast.
		intent.setPackage(notificationPackage);
		if (notificationExtras != null) {
			intent.putExtra("notificationextras", notificationExtras);
		}
		intent.setData(contentUri);
		context.sendBroadcast(intent);
	}
}
