/*
 * Static helpers for downloads. openDestinationStream picks a cleaned-up, unique file name, checks
 * or frees space, and opens the output stream. When the cache folder is short of room it calls
 * deleteOldDownloads, which removes completed cached downloads, oldest first. setDownloadControl,
 * restartDownload and pauseAllDownloads write integer codes into the status and control columns of
 * provider rows, and the click listener later reads those columns back. parseSelection checks a
 * selection string's token grammar through recursive parseExpression calls, and two network
 * helpers report connectivity.
 */
package com.mx.garralia.download;

import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.webkit.MimeTypeMap;

import com.mx.garralia.AppConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DownloadController {
	/**
	 * Shared generator, seeded from uptime, that spaces out the numbered suffixes tried by
	 * generateUniquePath.
	 */
	public static Random random = new Random(SystemClock.uptimeMillis());
	/**
	 * Tried first so that a quoted name comes back without its quotes. Both patterns are
	 * case-sensitive and may match anywhere in the header, so 'attachment; filename="a b.pdf"'
	 * yields 'a b.pdf'.
	 */
	private static final Pattern dispositionQuotedPattern = Pattern
			.compile("attachment;\\s*filename\\s*=\\s*\"([^\"]*)\"");
	/**
	 * Fallback for an unquoted name. The group runs to the first quote or the end of the header,
	 * so 'attachment; filename=report.pdf' yields 'report.pdf'.
	 */
	private static final Pattern dispositionPattern = Pattern
			.compile("attachment;\\s*filename\\s*=\\s*([^\"]*)");

	/**
	 * Returns the name from a Content-Disposition value, or null when neither pattern matches.
	 */
	private static String parseDispositionFilename(String disposition) {
		try {
			Matcher m = dispositionQuotedPattern.matcher(disposition);
			if (m.find()) {
				return m.group(1);
			}
			m = dispositionPattern.matcher(disposition);
			if (m.find()) {
				return m.group(1);
			}
		} catch (IllegalStateException ex) {
		}
		return null;
	}

	/**
	 * Chooses the download's file name and opens it for writing. It returns a DownloadFileInfo of
	 * path, stream and status: status 0 with both set on success, or a nonzero status with both
	 * null. Name sources are tried in this order: the supplied filename, the Disposition name, the
	 * decoded Content-Location, the decoded URL, then 'downloadfile'. A FileNotFoundException from
	 * opening the stream reaches the caller.
	 */
	public static DownloadFileInfo openDestinationStream(
			Context context, String url, String filename,
			String contentDisposition, String contentLocation,
			String mimetype, int destination, int totalSize)
			throws FileNotFoundException {
		String base;
		String extension = null;

		// Destinations 0 and 2 need a mimetype, so without one the call stops here with status
		// 406, before any file work.
		if ((destination == 0 || destination == 2)
				&& mimetype == null) {
			return new DownloadFileInfo(null, null, 406);
		}

		// determine the name for the file (can still be null)

		// use the supplied file name, if any
		if (filename != null && !filename.endsWith("/")) {
			// Keeps only the last path segment: 'docs/a.pdf' gives index 5 and 'a.pdf', while a
			// name with no slash gives index 0 and is kept whole.
			int index = filename.lastIndexOf('/') + 1;
			if (index > 0) {
				filename = filename.substring(index);
			}
		} else {
			// user-supplied name may be a directory - ignore it
			filename = null;
		}

		if (filename == null && contentDisposition != null) {
			filename = parseDispositionFilename(contentDisposition);
			if (filename != null) {
				// A Disposition name has its directories stripped in the same way as the supplied
				// name.
				int index = filename.lastIndexOf('/') + 1;
				if (index > 0) {
					filename = filename.substring(index);
				}
			}
		}

		if (filename == null && contentLocation != null) {
			String decodedContentLocation = Uri.decode(contentLocation);
			// Values ending in '/' or holding a '?' are skipped. Unlike the URL below, a value
			// with no slash at all is used as it is.
			if (decodedContentLocation != null
					&& !decodedContentLocation.endsWith("/")
					&& decodedContentLocation.indexOf('?') < 0) {
				int index = decodedContentLocation.lastIndexOf('/') + 1;
				if (index > 0) {
					filename = decodedContentLocation.substring(index);
				} else {
					filename = decodedContentLocation;
				}
			}
		}

		if (filename == null) {
			String decodedUrl = Uri.decode(url);
			if (decodedUrl != null && !decodedUrl.endsWith("/")
					&& decodedUrl.indexOf('?') < 0) {
				int index = decodedUrl.lastIndexOf('/') + 1;
				if (index > 0) {
					filename = decodedUrl.substring(index);
				}
			}
		}

		// Consolidate the specific filenames into the generic one
		if (filename == null) {
			filename = "downloadfile";
		}

		// Replace each run of characters not allowed in file names
		// with a single underscore
		StringBuffer sb = new StringBuffer();
		boolean lastunderline = false;
		for (int i=0; i < filename.length(); i++) {
			char c = filename.charAt(i);
			// Control characters, DEL and < > : " / \ | ? * count as forbidden. lastunderline
			// collapses a run of them, so 'a<>b' becomes 'a_b'.
			if ((c >= 0x00 && c <= 0x1F) || c == 0x3C || c == 0x3E || c == 0x3A
					|| c == 0x22 || c == 0x2F || c == 0x5C || c == 0x7C || c == 0x3F
					|| c == 0x2A || c == 0x7F) {
				if (!lastunderline) {
					sb.append('_');
					lastunderline = true;
				}
			} else {
				sb.append(c);
				lastunderline = false;
			}
		}
		filename = sb.toString();
		
		// Split filename between base and extension
		// Add an extension if filename does not have one
		int dotIndex = filename.indexOf('.');
		if (dotIndex < 0) {
			base = filename;
			// needTxt is true here, so a name without a dot always gets a suffix: '.bin' when
			// mimetype is null.
			extension = extensionForMimeType(mimetype, true);
		} else {
			if (mimetype != null) {
				// Compare the last segment of the extension against the mime type.
				// If there's a mismatch, use the mime type's extension instead.
				int lastDotIndex = filename.lastIndexOf('.');
				String typeFromExt = MimeTypeMap.getSingleton()
						.getMimeTypeFromExtension(
								filename.substring(lastDotIndex + 1));
				// Only the text after the last dot is checked. On a mismatch the mimetype's
				// extension replaces all of '.tar.gz'. If the mimetype has no extension (null,
				// since needTxt is false), the check below restores the original extension.
				if (typeFromExt == null || !typeFromExt.equalsIgnoreCase(mimetype)) {
					extension = extensionForMimeType(mimetype, false);
				}
			}
			if (extension == null) {
				extension = filename.substring(dotIndex);
			}
			base = filename.substring(0, dotIndex);
		}

		// find a unique filename in the destination directory
		String fullFilename = null;

		File root;
		// Destinations 1 to 3 go to the app's download cache folder; all others go to external
		// storage.
		if (destination == 1
				|| destination == 2
				|| destination == 3) {

			// Free space in the cache folder is measured with a four-block margin, and old cached
			// downloads are deleted until the file fits.
			root = context.getDir("download_cache", Context.MODE_PRIVATE);
			StatFs stat = new StatFs(root.getPath());
			int blockSize = stat.getBlockSize();
			// need to clean up the download cache partition
			while (true) {
				int availBlocks = stat.getAvailableBlocks();
				// Example: a blockSize of 4096 and 100 free blocks give 4096 * 96 = 393216 usable
				// bytes. A totalSize of 500000 then asks deleteOldDownloads for 106784 bytes, and
				// the loop tests again.
				if (blockSize * (availBlocks - 4L) >= totalSize)
					break;
				// When nothing can be freed the space never grows, so a false result ends the loop
				// with status 492.
				if (!deleteOldDownloads(context, totalSize
						- blockSize * (availBlocks - 4L))) {
					return new DownloadFileInfo(null, null, 492);
				}
				// StatFs keeps the counts it last read, so restat is needed before the next test
				// sees the freed space.
				stat.restat(root.getPath());
			}
		} else {

			final String state = Environment.getExternalStorageState();
			// External storage must be mounted before the directory is touched; any other state
			// returns 492.
			if (!state.equals(Environment.MEDIA_MOUNTED)) {
				return new DownloadFileInfo(null, null, 492);
			}

			root = new File(AppConfig.downloadDir);

			// mkdir creates only the last directory level, so a missing parent leads to status
			// 492.
			if (root.isDirectory() || root.mkdir()) {
				StatFs stat = new StatFs(root.getPath());
				// keep a margin of a few blocks
				long totalBlocks = stat.getAvailableBlocks() - 4;
				// This uses the same four-block margin as the cache path, but a shortfall here
				// fails at once instead of freeing space. The long cast keeps the product from
				// overflowing int.
				if (totalBlocks * (long)stat.getBlockSize() < totalSize) {
					return new DownloadFileInfo(null, null, 492);
				}
			} else {
				String msg = "download aborted - can't create base directory "
						+ root.getPath();
				return new DownloadFileInfo(null, null, 492);
			}
		}

		// make sure the path is valid and doesn't exist
		boolean needRecovery = "recovery".equalsIgnoreCase(base + extension);
		// The base is joined to the root directory first, so existence is checked where the file
		// will really be written.
		fullFilename = generateUniquePath(destination,
				root.getPath() + File.separator + base, extension, needRecovery);

		if (fullFilename != null) {
			// The stream goes to the caller inside DownloadFileInfo and is not closed here.
			FileOutputStream f = new FileOutputStream(fullFilename);
			return new DownloadFileInfo(fullFilename, f, 0);
		} else {
			return new DownloadFileInfo(null, null, 492);
		}
	}

	/*
	 * Returns the extension (starting with '.') associated with a mime-type.
	 * Falls back to ".html", ".txt" or ".bin"; the last two only if needTxt
	 * is set, otherwise null is returned.
	 */
	private static String extensionForMimeType(String mimeType, boolean needTxt) {
		String extension = null;
		if (mimeType != null) {
			extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(
					mimeType);
			if (extension != null) {
				extension = "." + extension;
			}
		}
		if (extension == null) {
			if (mimeType != null
					&& mimeType.toLowerCase().startsWith("text/")) {
				// A text/html type that the map does not know still gets '.html', even when
				// needTxt is false.
				if (mimeType.equalsIgnoreCase("text/html")) {
					extension = ".html";
				} else if (needTxt) {
					extension = ".txt";
				}
			} else if (needTxt) {
				extension = ".bin";
			}
		}
		return extension;
	}

	/*
	 * Generates an unique file path based on the base path and extension,
	 * appending a growing random sequence number when needed. Returns null
	 * if it can't generate the unique file name.
	 */
	private static String generateUniquePath(int destination, String base,
			String extension, boolean needRecovery) {
		String fullFilename = base + extension;
		// The plain name is used when it is free; otherwise names of the form 'base-N' plus the
		// extension are tried.
		if (new File(fullFilename).exists() 
				|| (needRecovery && (destination == 1
				|| destination == 2 || destination == 3))) {
			base += "-";

			int sequence = 1;
			// There are nine tries at each of nine magnitudes, 81 in all. Sequences run 1 to 9 in
			// steps of 1, then grow by 1 to 10, then by 1 to 100, and so on, so crowded names are
			// passed quickly.
			for (int magnitude = 1; magnitude < 1000000000; magnitude *= 10) {
				for (int iteration = 0; iteration < 9; ++iteration) {
					fullFilename = base + sequence + extension;
					if (!new File(fullFilename).exists()) {
						return fullFilename;
					}
					sequence += random.nextInt(magnitude) + 1;
				}
			}
			// When all 81 candidates exist, null makes openDestinationStream return 492.
			return null;
		} else {
			return fullFilename;
		}
	}

	/**
	 * Deletes the oldest completed downloads in the cache partition until
	 * minBytesNeeded bytes are freed or none are left
	 */
	public static final boolean deleteOldDownloads(
			Context context, long minBytesNeeded) {

		// Only rows with status 200 and destination 2 qualify, sorted by lastmod so the oldest go
		// first.
		Cursor cursor = context.getContentResolver().query(
				DownloadProvider.contentUri,
				null,
				"( status = '200' AND destination = '2' )",
				null /* no selection args needed */,
				"lastmod" /* sort order */);
		if (cursor == null) {
			return false;
		}

		long totalBytesFreed;
		try {
			// On an empty result isAfterLast is true at once, nothing is freed, and false is
			// returned.
			cursor.moveToFirst();
			totalBytesFreed = 0;
			while (!cursor.isAfterLast()
					&& (totalBytesFreed < minBytesNeeded)) {
				String data = cursor.getString(cursor
						.getColumnIndex("_data"));
				File file = new File(data);
				// The length is read before deleting, so a file that is already gone counts as
				// zero. The row is removed whether or not the file delete succeeds.
				totalBytesFreed += file.length();
				file.delete();
				long id = cursor.getLong(cursor
						.getColumnIndex("_id"));
				Uri downloadUri = ContentUris.withAppendedId(
						DownloadProvider.contentUri, id);
				context.getContentResolver().delete(downloadUri,
						null, null);
				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}
		// True once any bytes were freed, even fewer than needed. For example, needing 100000 and
		// freeing one 40000-byte file gives true, and the caller's loop then rechecks the space.
		return totalBytesFreed > 0;
	}

	/**
	 * True if any network known to the ConnectivityManager is in the CONNECTED state; false when
	 * the service or the list is missing.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] info = cm.getAllNetworkInfo();

			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}

		return false;
	}


	/**
	 * True whenever an active network exists, without checking whether it is connected.
	 */
	public static boolean hasActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo active = cm.getActiveNetworkInfo();
			if (active != null) {
				active.getType();
				return true;
			}
		}
		return false;
	}

	/**
	 * True only when the file's direct parent equals the system download cache directory or
	 * AppConfig.downloadDir; files in subfolders of those do not count.
	 */
	public static boolean isInDownloadDir(String filename) {
		String _filename = "filename = " + filename;
		File file = new File(filename);
		File filepath = file.getParentFile();
		String _dir = "dir = " + filepath.getName();
		if (!filepath.equals(Environment.getDownloadCacheDirectory())) {
			filepath.equals(new File(AppConfig.downloadDir));
		}
		if (filepath.equals(Environment.getDownloadCacheDirectory())
				|| filepath.equals(new File(AppConfig.downloadDir))) {
			return true;
		}
		return false;
	}

	/**
	 * Checks a selection against a small token grammar, with MainUiListener reading tokens from
	 * the selection and filenames. A null selection is accepted. Any RuntimeException, including
	 * the syntax errors below, is rethrown.
	 */
	public static void parseSelection(String selection, Set filenames)
	{
		if (selection != null) {
			try {
				MainUiListener listener = new MainUiListener(selection, filenames);

				parseExpression(listener);
				// The whole input must be consumed: parseExpression stops at the first token it
				// cannot join, and anything but token 9 there is an error.
				if (listener.currentToken() != 9) {
					throw new IllegalArgumentException("syntax error");
				}
			} catch (RuntimeException ex)
			{
				String _selection = "invalid selection triggered " + ex;
				throw ex;
			}
		}
	}

	/**
	 * Parses terms joined by token 3. A term is either token 1, a nested expression and token 2,
	 * or token 4 followed by 5 and 6 or by 7 and 8. For example, 4 5 6 3 1 4 7 8 2 then 9 passes,
	 * while 4 5 4 fails with 'expected quoted string'.
	 */
	private static void parseExpression(MainUiListener listener) {
		for (;;)
		{
			if (listener.currentToken() == 1) {
				listener.advance();
				parseExpression(listener);
				if (listener.currentToken() != 2) {
					throw new IllegalArgumentException("syntax error, unmatched parenthese");
				}
				listener.advance();
			} else {
				if (listener.currentToken() != 4) {
					throw new IllegalArgumentException("syntax error, expected column name");
				}
				listener.advance();

				if (listener.currentToken() == 5) {
					listener.advance();
					if (listener.currentToken() != 6) {
						throw new IllegalArgumentException("syntax error, expected quoted string");
					}
					listener.advance();
				} else {
					if (listener.currentToken() != 7) {
						throw new IllegalArgumentException("syntax error after column name");
					}
					listener.advance();
					if (listener.currentToken() != 8) {
						throw new IllegalArgumentException("syntax error, expected NULL");
					}
					listener.advance();
				}
			}

			// Token 3 loops for another term; any other token returns to the caller, which checks
			// it.
			if (listener.currentToken() == 3) {
				listener.advance();
			} else {
				return;
			}
		}
	}


	/**
	 * Updates one row. Control 0 sets status 190; any other control also zeroes
	 * last_second_total_bytes and sets status 193.
	 */
	public static void setDownloadControl(Context context, int downloadId, int control)
	{
		ContentValues temp = new ContentValues();
		temp.put("control", Integer.valueOf(control));
		if (control == 0) {
			temp.put("status", Integer.valueOf(190));
		} else {
			temp.put("last_second_total_bytes", Integer.valueOf(0));
			temp.put("status", Integer.valueOf(193));
		}
		Uri downloadUri = ContentUris.withAppendedId(DownloadProvider.contentUri, downloadId);
		context.getContentResolver().update(downloadUri, temp, null, null);
	}


	/**
	 * Control 0 without range support deletes the partial file and resets the byte counts, status
	 * 0 and control 1. Control 0 with range support keeps the bytes and sets only status 190. Any
	 * other control sets status 190 and control 0.
	 */
	public static void restartDownload(Context context, int downloadId, int control, int supportRange, String filename) {
		if (control == 0) {
			if (supportRange == 0) {
				if (filename != null) {
					File downloadFile = new File(filename);
					// The old file is removed so that the file matches the byte counts reset to
					// zero below.
					if (downloadFile.exists()) {
						downloadFile.delete();
					}
				}
				ContentValues temp = new ContentValues();
				temp.put("total_bytes", Integer.valueOf(0));
				temp.put("current_bytes", Integer.valueOf(0));
				temp.put("last_second_total_bytes", Integer.valueOf(0));
				temp.put("status", Integer.valueOf(0));
				temp.put("control", Integer.valueOf(1));
				Uri downloadUri = ContentUris.withAppendedId(DownloadProvider.contentUri, downloadId);
				context.getContentResolver().update(downloadUri, temp, null, null);
			} else {
				ContentValues temp = new ContentValues();
				temp.put("status", Integer.valueOf(190));
				temp.put("last_second_total_bytes", Integer.valueOf(0));
				Uri downloadUri = ContentUris.withAppendedId(DownloadProvider.contentUri, downloadId);
				context.getContentResolver().update(downloadUri, temp, null, null);
			}
		} else {
			ContentValues temp = new ContentValues();
			temp.put("status", Integer.valueOf(190));
			temp.put("control", Integer.valueOf(0));
			temp.put("last_second_total_bytes", Integer.valueOf(0));
			Uri downloadUri = ContentUris.withAppendedId(DownloadProvider.contentUri, downloadId);
			context.getContentResolver().update(downloadUri, temp, null, null);
		}
	}

	public static void pauseAllDownloads(Context context) {
		// Selects rows with status 100 to 199 and visibility null, 0, 1, 3 or 4, ordered by _id.
		Cursor cursor = context.getContentResolver().query(DownloadProvider.contentUri,
				new String[] { "_id", "title",
				"description", "notificationpackage", "notificationclass",
				"current_bytes", "total_bytes", "status", "_data" },
				"(status >= '100') AND (status <= '199') AND (visibility IS NULL OR visibility == '0' OR visibility == '1' OR visibility == '4' OR visibility == '3')", null, "_id");
		if (cursor == null) {
			return;
		}
		// DownloadManagerHelper is initialized with the context before stopAll, and both happen
		// before any row changes.
		DownloadManagerHelper.init(context);
		DownloadManagerHelper.stopAll();
		int indexId = cursor.getColumnIndexOrThrow("_id");

		ContentValues dlValues = new ContentValues();
		NotificationManager notificationmanager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// One ContentValues is reused for every row, setting control 1 and status 193.
		dlValues.put("control", Integer.valueOf(1));
		dlValues.put("status", Integer.valueOf(193));
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			int id = cursor.getInt(indexId);
			Uri downloadUri = ContentUris.withAppendedId(DownloadProvider.contentUri, id);
			context.getContentResolver().update(downloadUri, dlValues, null, null);
			// The notification whose id equals the row id is cancelled.
			notificationmanager.cancel(id);
		}
		cursor.close();
	}

	/**
	 * Private, so the class is used only through its static methods.
	 */
	private DownloadController() {
	}
}
