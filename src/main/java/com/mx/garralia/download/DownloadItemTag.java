/*
 * Holds a list item's download row id, which the click listener reads.
 */
package com.mx.garralia.download;

final class DownloadItemTag {
	public int downloadId;
	private DownloadAdapter adapter;
	DownloadItemTag(DownloadAdapter download, int id) {
		adapter = download;
		downloadId = id;
	}
}
