/*
 * run drives one attempt and always ends in finish, which the finally block calls on every path: a
 * 503, an error code, a failed destination, a stop, end of stream or an exception. finalStatus
 * starts at 491 and is overwritten along the way. countRetry marks outcomes that finish may turn
 * into 193, and retryAfter carries a 503's delay in milliseconds. The row is written in three
 * places: the destination details when a new file opens, progress about once a second, and the
 * outcome in finish.
 */
package com.mx.garralia.download;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Process;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one download over HTTP into its file and writes progress and the final status back to
 * the row. A file left from an earlier run is continued with a Range request when the server
 * allows it, and started over otherwise. The transfer stops when the row's control turns 1
 * (status 193) or the row is deleted (490); network errors are retried later (193) up to five
 * times.
 */
final class DownloadThread extends Thread {
	private DownloadService service;
	private DownloadInfo info;

	DownloadThread(DownloadService service, DownloadInfo info) {
		this.service = service;
		this.info = info;
	}

	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		// Registered before any work so stopAll can reach this transfer; finish removes it again.
		DownloadManagerHelper.addRunning(info);
		Uri contentUri = ContentUris.withAppendedId(DownloadProvider.contentUri, info.id);
		// Stays 491 when a RuntimeException ends the run.
		int finalStatus = 491;
		boolean countRetry = false;
		int retryAfter = 0;
		String filename = info.fileName;
		FileOutputStream stream = null;
		HttpURLConnection connection = null;
		try {
			int bytesSoFar = 0;
			// A file is resumed only if it exists with at least one byte; otherwise the stored
			// name is dropped and bytesSoFar stays 0.
			if (filename != null) {
				File file = new File(filename);
				if (file.exists() && file.length() > 0) {
					bytesSoFar = (int) file.length();
				} else {
					filename = null;
				}
			}

			connection = (HttpURLConnection) new URL(info.uri).openConnection();
			if (info.userAgent != null) {
				connection.setRequestProperty("User-Agent", info.userAgent);
			}
			if (info.cookies != null) {
				connection.setRequestProperty("Cookie", info.cookies);
			}
			if (info.referer != null) {
				connection.setRequestProperty("Referer", info.referer);
			}
			if (bytesSoFar > 0) {
				// Asks for the rest of the file, e.g. "bytes=1048576-" after 1 MiB is on disk.
				// If-Match with the saved ETag lets the server refuse a resume against a changed
				// file.
				connection.setRequestProperty("Range", "bytes=" + bytesSoFar + "-");
				if (info.etag != null) {
					connection.setRequestProperty("If-Match", info.etag);
				}
			}
			int code = connection.getResponseCode();
			if (code == 503) {
				// the server asks for a later try; Retry-After is in seconds
				String header = connection.getHeaderField("Retry-After");
				if (header != null) {
					try {
						// Seconds become milliseconds, e.g. "120" gives 120000; a value that does
						// not parse, such as an HTTP date, leaves 0.
						retryAfter = Integer.parseInt(header.trim()) * 1000;
					} catch (NumberFormatException e) {
					}
				}
				// A 503 counts as a retryable failure, so finish turns it into 193 unless five
				// failures have been reached.
				finalStatus = 503;
				countRetry = true;
				return;
			}
			if (code != 200 && code != 206) {
				// Other 4xx and 5xx codes become the status itself, e.g. 404; any other code, e.g.
				// 304, becomes 494. Neither counts toward a retry.
				finalStatus = (code >= 400 && code < 600) ? code : 494;
				return;
			}

			String lengthHeader = connection.getHeaderField("Content-Length");
			// -1 marks an unknown length, whether the header is absent or does not parse.
			int contentLength = -1;
			if (lengthHeader != null) {
				try {
					contentLength = Integer.parseInt(lengthHeader.trim());
				} catch (NumberFormatException e) {
				}
			}

			// The file is appended to only on a 206 with bytes already on disk; every other case
			// opens a new destination below.
			if (bytesSoFar > 0 && code == 206) {
				stream = new FileOutputStream(filename, true);
			} else {
				if (filename != null) {
					// the server sent the whole file again
					new File(filename).delete();
					filename = null;
					bytesSoFar = 0;
				}
				String mimeType = info.mimeType;
				String contentType = connection.getHeaderField("Content-Type");
				// A MIME type already on the info wins; otherwise it is derived from Content-Type
				// together with the URI.
				if (mimeType == null && contentType != null) {
					mimeType = DownloadManager.parseMimeType(info.uri, contentType);
				}
				DownloadFileInfo fileInfo = DownloadController.openDestinationStream(service,
						info.uri, info.hint, connection.getHeaderField("Content-Disposition"),
						connection.getHeaderField("Content-Location"), mimeType, info.destination,
						contentLength);
				// A null filename means no destination was opened; its status becomes the outcome,
				// with no retry.
				if (fileInfo.filename == null) {
					finalStatus = fileInfo.status;
					return;
				}
				filename = fileInfo.filename;
				stream = fileInfo.stream;
				// The info is updated along with the row, so a later attempt finds the file name
				// and ETag for a resume.
				info.fileName = filename;
				info.mimeType = mimeType;
				info.etag = connection.getHeaderField("ETag");

				ContentValues values = new ContentValues();
				values.put("_data", filename);
				values.put("title", new File(filename).getName());
				values.put("mimetype", mimeType);
				values.put("etag", info.etag);
				// total_bytes gets the Content-Length as sent, -1 when unknown; current_bytes
				// restarts at 0 for the new file.
				values.put("total_bytes", contentLength);
				values.put("current_bytes", 0);
				values.put("supportrange",
						"bytes".equalsIgnoreCase(connection.getHeaderField("Accept-Ranges")) ? 1 : 0);
				service.getContentResolver().update(contentUri, values, null, null);
			}
			// On a resume, Content-Length covers only the remaining range, so the bytes on disk
			// are added: 1,000 on disk plus a 4,000-byte 206 body gives 5,000.
			int totalBytes = contentLength >= 0 ? bytesSoFar + contentLength : -1;

			InputStream in = connection.getInputStream();
			byte[] buffer = new byte[4096];
			long lastUpdate = System.currentTimeMillis();
			int lastSecondBytes = bytesSoFar;
			for (;;) {
				// control is read under the lock stopAll writes it with, before every read, so a
				// stop takes effect after at most one more 4096-byte read.
				synchronized (info) {
					if (info.control == 1) {
						finalStatus = 193;
						break;
					}
				}
				if (info.status == 490) {
					finalStatus = 490;
					break;
				}
				int count = in.read(buffer);
				if (count == -1) {
					// With an unknown total (-1), any end of stream counts as success.
					if (totalBytes >= 0 && bytesSoFar != totalBytes) {
						// the connection closed before the whole body arrived
						finalStatus = 495;
						countRetry = true;
					} else {
						finalStatus = 200;
					}
					break;
				}
				stream.write(buffer, 0, count);
				bytesSoFar += count;
				info.currentBytes = bytesSoFar;
				long now = System.currentTimeMillis();
				// Row updates happen about once a second; last_second_total_bytes holds the count
				// at the previous update, so its difference from current_bytes is the interval's
				// bytes.
				if (now - lastUpdate >= 1000) {
					ContentValues values = new ContentValues();
					values.put("current_bytes", bytesSoFar);
					values.put("last_second_total_bytes", lastSecondBytes);
					service.getContentResolver().update(contentUri, values, null, null);
					lastSecondBytes = bytesSoFar;
					lastUpdate = now;
				}
			}
			ContentValues values = new ContentValues();
			values.put("current_bytes", bytesSoFar);
			// On success the byte count becomes the total, which also fills in an unknown total;
			// otherwise the expected total stays.
			values.put("total_bytes", finalStatus == 200 ? bytesSoFar : totalBytes);
			service.getContentResolver().update(contentUri, values, null, null);
		} catch (IOException e) {
			// Any I/O failure, on connect or on read, is retryable.
			finalStatus = 495;
			countRetry = true;
		} catch (RuntimeException e) {
			finalStatus = 491;
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
			// Runs after the stream and connection are closed, so the outcome is recorded on every
			// path, early returns included.
			finish(contentUri, finalStatus, countRetry, retryAfter, filename);
		}
	}

	/**
	 * Writes the outcome. A retryable failure becomes 193 with one more failure counted until five
	 * failures; then the failure status stays.
	 */
	private void finish(Uri contentUri, int finalStatus, boolean countRetry, int retryAfter,
			String filename) {
		// Example: a row at numFailed 4 that fails again reaches 5, so its failure status, e.g.
		// 495, is kept; at 2 it becomes 3 and the row goes to 193. A success resets the count; a
		// failure that is not retryable leaves it as it was.
		int numFailed = info.numFailed;
		if (countRetry) {
			numFailed++;
			if (numFailed < 5) {
				finalStatus = 193;
			}
		} else if (finalStatus == 200) {
			numFailed = 0;
		}
		// Status 490 leaves the row unwritten.
		if (finalStatus != 490) {
			ContentValues values = new ContentValues();
			values.put("status", finalStatus);
			values.put("_data", filename);
			values.put("numfailed", numFailed);
			// retryAfter is stored in the method column; it is 0 unless a 503 carried a number.
			values.put("method", retryAfter);
			// Reset so no rate from this attempt is left on the row.
			values.put("last_second_total_bytes", 0);
			service.getContentResolver().update(contentUri, values, null, null);
		}
		info.hasActiveThread = false;
		DownloadManagerHelper.removeRunning(info);
		// Only completed or failed statuses call notifyStatus; 193 does not.
		if (DownloadProvider.isStatusCompleted(finalStatus) || DownloadProvider.isStatusFailed(finalStatus)) {
			info.notifyStatus(contentUri, service);
		}
	}
}
