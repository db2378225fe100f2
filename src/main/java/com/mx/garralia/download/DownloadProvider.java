/*
 * Holds the content URI used by the controller and click listener for download rows, plus status
 * range checks. Success and completed both mean 200 to 299, failed also includes status 0, and
 * pending retry means exactly 700.
 */
package com.mx.garralia.download;

import android.net.Uri;
import android.provider.BaseColumns;

public final class DownloadProvider implements BaseColumns {
	public static final Uri contentUri = Uri
			.parse("content://com.mx.garralia.free.mx200000008316.downloadprovider/download");

	public static boolean isStatusSuccess(int status) {
		return (status >= 200) && (status < 300);
	}

	public static boolean isStatusFailed(int status) {
		return ((status >= 400) && (status < 600)) || (status == 0);
	}

	public static boolean isStatusPendingRetry(int status) {
		return status == 700;
	}

	public static boolean isStatusCompleted(int status) {
		return ((status >= 200) && (status < 300));
	}

	private DownloadProvider() {
	}
}
