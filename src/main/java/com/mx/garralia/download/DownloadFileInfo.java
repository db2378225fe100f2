package com.mx.garralia.download;

import java.io.FileOutputStream;

/**
 * Result of picking a download's target file: the path and open stream, or a failure status.
 */
final class DownloadFileInfo {
	String filename;
	FileOutputStream stream;
	int status;

	/**
	 * The fields are not final, so they can be changed after construction.
	 */
	DownloadFileInfo(String filename, FileOutputStream stream, int status) {
		this.filename = filename;
		this.stream = stream;
		this.status = status;
	}
}
