package com.mx.garralia.download;

import android.content.DialogInterface;
import android.widget.EditText;

import com.mx.braretro.MxActivity;

/**
 * OK on the download name prompt: queues the download under the name in the edit box as it is
 * when pressed, then runs refresh if one was given.
 */
final class PositiveClickListener implements DialogInterface.OnClickListener {
	private MxActivity activity;
	private String url;
	private String userAgent;
	private String contentDisposition;
	private String mimetype;
	private long contentLength;
	/**
	 * Passed to the new download as given. Visibility decides which notifications
	 * DownloadManagerHelper shows for it.
	 */
	private boolean showNotification;
	private EditText nameEdit;
	private int visibility;
	/**
	 * May be null.
	 */
	private Runnable refresh;

	PositiveClickListener(MxActivity activity, String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength,
			boolean showNotification, EditText nameEdit, int visibility, Runnable refresh) {
		this.activity = activity;
		this.url = url;
		this.userAgent = userAgent;
		this.contentDisposition = contentDisposition;
		this.mimetype = mimetype;
		this.contentLength = contentLength;
		this.showNotification = showNotification;
		this.nameEdit = nameEdit;
		this.visibility = visibility;
		this.refresh = refresh;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// refresh runs only after insertDownload has returned. A throw from the insert skips it.
		DownloadManager.insertDownload(activity, url, userAgent, contentDisposition, mimetype,
				contentLength, showNotification, nameEdit.getText().toString(), visibility);
		if (refresh != null) {
			refresh.run();
		}
	}
}
