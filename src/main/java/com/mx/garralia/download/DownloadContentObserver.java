package com.mx.garralia.download;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Asks the service for a new scan whenever a download row changes.
 */
final class DownloadContentObserver extends ContentObserver {
	private DownloadService service;

	DownloadContentObserver(DownloadService service) {
		// The no-argument Handler binds to the constructing thread, which must have a Looper;
		// onChange runs there.
		super(new Handler());
		this.service = service;
	}

	@Override
	public void onChange(boolean selfChange) {
		service.startScan();
	}
}
