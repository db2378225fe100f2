/*
 * Turns a URL plus optional response metadata into a queued download. The `startDownload`
 * overloads fill in defaults and all funnel into `startDownloadInternal`. That method rejects
 * blank URLs and may hand non-attachment content to a viewer activity. Otherwise it derives a file
 * name and MIME type and either shows a confirmation dialog or calls `insertDownload` directly.
 * `insertDownload` checks external storage, collects cookies and the URL host, and inserts a row
 * into `DownloadProvider`, optionally opening `DownloadActivity` on it. The remaining static
 * helpers guess file names, normalise MIME types and percent-decode URL bytes.
 */
package com.mx.garralia.download;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.garralia.AppConfig;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.util.ParsedUrl;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.braretro.MxActivity;
import com.mx.calnovan.DbStringUtils;
import com.mx.calnovan.CodecUtil;

import java.net.URI;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DownloadManager {

	/**
	 * Matches a whole type/subtype string with an optional "x-" prefix, such as "video/x-flv";
	 * group 1 is the entire match and is what `parseMimeType` keeps.
	 */
	private static final Pattern mimeTypePattern = Pattern
			.compile("^((?:[xX]-)?[a-zA-Z\\*]+/[\\w\\+\\*-]+[\\.[\\w\\+-]+]*)$");

	/**
	 * `usePrompt` is unboxed when passed on, so a null Boolean throws `NullPointerException`;
	 * `queue` becomes `showNotification`, and the user agent, disposition and MIME type start as
	 * null with length 0.
	 */
	public static void startDownload(MxActivity contextActivity, String url, String filename, int visibility, Boolean usePrompt,  boolean queue) {
		startDownload(contextActivity, url, null,null,null,0,usePrompt, queue, filename, visibility);
	}

	/**
	 * Always prompts, never opens the download activity, uses visibility 1, and hands `refresh` to
	 * whichever dialog button or cancel path ends the prompt.
	 */
	public static void startDownload(MxActivity contextActivity, String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength, final Runnable refresh) {
		startDownloadInternal(contextActivity, url, userAgent, contentDisposition, mimetype, contentLength,
				true, false, null,1, refresh);
	}

	/**
	 * Prompts and opens the download activity afterwards, with the file name left to be guessed.
	 */
	public static void startDownload(MxActivity contextActivity, String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		startDownload(contextActivity, url,
				userAgent,
				contentDisposition,
				mimetype,
				contentLength,
				true,
				true,
				null);
	}
	
	/**
	 * Same as the next overload with visibility fixed at 1.
	 */
	public static void startDownload(MxActivity contextActivity,
			String url, 
			String userAgent,
			String contentDisposition,
			String mimetype, 
			long contentLength,
			boolean usePrompt,
			boolean showNotification,
			String filename) {
		startDownload(contextActivity,
				url, 
				userAgent,
				contentDisposition,
				mimetype, 
				contentLength,
				usePrompt,
				showNotification,
				filename,1);
	}

	public static void startDownload(MxActivity contextActivity,
			String url, 
			String userAgent,
			String contentDisposition,
			String mimetype, 
			long contentLength,
			boolean usePrompt,
			boolean showNotification,
			String filename,int visibility) {
		startDownloadInternal(contextActivity,
				url, 
				userAgent,
				contentDisposition,
				mimetype, 
				contentLength,
				usePrompt,
				showNotification,
				filename,visibility, null);
	}
	
	/**
	 * Order matters: URL validation, then the viewer handoff, then name and type derivation, then
	 * prompt or insert. Returning early at the handoff means no download row is created for
	 * content another activity accepts.
	 */
	private static void startDownloadInternal(MxActivity contextActivity,
			String url, 
			String userAgent,
			String contentDisposition,
			String mimetype, 
			long contentLength,
			boolean usePrompt,
			boolean showNotification,
			String filename,int visibility,  final Runnable refresh) {
		String msg="onDownloadStart url ="+url+";userAgent = "+userAgent+";contentDisposition = "+contentDisposition+";mimeType = "+mimetype+";contentLength = "+contentLength
				+"showConfirmDialog = "+usePrompt+";finalName = "+filename+";visibility = "+visibility;
		// A null or whitespace-only URL shows a toast and creates nothing.
		if (null == url || (null != url && url.trim().equals(""))) {
			Toast.makeText(contextActivity, R.string.download_url_exception_tip, Toast.LENGTH_LONG).show();
			return;
		}
		
		// A disposition whose first 10 characters are "attachment" in any case skips the viewer
		// check and always proceeds to download; a shorter disposition string fails
		// `regionMatches`.
		if (contentDisposition != null
				&& contentDisposition.regionMatches(true, 0, "attachment", 0, 10)) {

		} else {
			// The intent is made explicit to `MxBrowserActivity`, so it is handed off only when
			// the resolved activity differs from the calling one; if starting it throws
			// `ActivityNotFoundException`, control falls through to the download path.
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setClass(contextActivity, MxBrowserActivity.class);
			intent.setDataAndType(Uri.parse(url), mimetype);
			final ResolveInfo info = contextActivity.getPackageManager().resolveActivity(intent,
			        PackageManager.MATCH_DEFAULT_ONLY);

			if (info != null) {
			    ComponentName myName = contextActivity.getComponentName();
			    if (!myName.getPackageName().equals(info.activityInfo.packageName) ||
				            !myName.getClassName().equals(info.activityInfo.name)) {
					try {
					    contextActivity.startActivity(intent);
					    return ;
					} catch (ActivityNotFoundException ex) {
					}
				}
			}
		}

        // A caller-supplied name wins; otherwise the name comes from the disposition header, then
        // the URL, then a generic default.
        String filename1 = filename !=null ?filename : guessFileName(url, contentDisposition, mimetype);	
        
        // If the detected encoding is ISO-8859-1, the name's bytes are reinterpreted as GBK text.
        // Any exception here leaves `filename1` as it was.
        try {
        	String encoding =DbStringUtils.detectEncoding(filename1);
        	String filename2 = new String(filename1.getBytes(encoding),"utf-8");
        	String filename3 = new String(filename1.getBytes(encoding),"gbk");
        	msg = "encoding="+encoding+", filename1="+filename1+";utf-8 ,filename2="+filename2+";gbk filename="+filename3;
        	
        	msg = "utf-8 canEncode = "+Charset.forName("UTF-8").newEncoder().canEncode(filename1);
        	msg = "gbk canEncode = "+Charset.forName("GBK").newEncoder().canEncode(filename1);
        	msg = "gb2312 canEncode = "+Charset.forName("GB2312").newEncoder().canEncode(filename1);
        	msg = "iso canEncode="+Charset.forName("ISO-8859-1").newEncoder().canEncode(filename1);

        	if (encoding.equals("ISO-8859-1")){
        		filename1 = new String(filename1.getBytes(encoding),"gbk");
			}
        } catch (Exception e) {
        	e.printStackTrace();
        }

        // Text after the last dot; a name without a dot has `lastIndexOf` -1, so the whole name is
        // used, e.g. "song.mp3" gives "mp3" and "readme" gives "readme".
        String extension = filename1.substring(filename1.lastIndexOf('.')+1);
        MimeTypeMap mtm = MimeTypeMap.getSingleton();
        String mimetype1 =mtm.getMimeTypeFromExtension(extension);
        String mimetype2 = mimetype1;
        // The type sent on comes from the file name's extension, not from the `mimetype` argument,
        // and may be null for an unknown extension. Generic text/plain or octet-stream results get
        // a second look, and names ending in "flv" are forced to video/x-flv.
        if (null != mimetype1 && (mimetype1.equalsIgnoreCase("text/plain")
        		|| mimetype1.equalsIgnoreCase("application/octet-stream")) && filename1.contains(".")) {
        	if (filename1.endsWith("flv"))		{
        		mimetype1 = "video/x-flv";
        		mimetype2 = mimetype1;
        	}
        	else {
        		String extension2 = filename1.substring(filename1.lastIndexOf(".")+1);
        		String mimetype4 = mtm.getMimeTypeFromExtension(extension2);
        		if (null != mimetype4) {
        			mimetype1 = mimetype4;
        			mimetype2 = mimetype1;
        		}
        		else {
        			mimetype2 = mimetype1;
        		}
        	}
        } else {
        	mimetype2 = mimetype1;
        }
        
        // Let the user confirm or edit the file name before downloading
        if (usePrompt) {
			// The dialog shows the editable name and `AppConfig.downloadDir`. The positive
			// listener receives the `EditText` itself, so it reads whatever the user typed at
			// click time, not `filename1`.
			LayoutInflater inflater = LayoutInflater.from(contextActivity);
			final View v = inflater.inflate(R.layout.download_dialog, null);			
			final EditText name = (EditText) v.findViewById(R.id.download_name);
			final TextView path = (TextView) v.findViewById(R.id.download_path);
			
			name.setText(filename1);
			path.setText(contextActivity.getResources().getString(R.string.downloader_file_path) + AppConfig.downloadDir);
			
			new AlertDialog.Builder(contextActivity).setIcon(R.drawable.icon)
				.setTitle(contextActivity.getResources().getString(R.string.download_confirm))
				.setView(v)
				.setPositiveButton(contextActivity.getResources().getString(R.string.ok),
						new PositiveClickListener(contextActivity, url, userAgent,
								contentDisposition, mimetype2, contentLength,
								showNotification, name, visibility, refresh))
				.setNegativeButton(contextActivity.getResources().getString(R.string.cancel),
						new NegativeClickListener (refresh))
				.setOnCancelListener(new CancelListener2 (refresh)).create().show();
        } else {
            // Without a prompt the row is inserted at once using the derived name and type.
            insertDownload(contextActivity, url, userAgent, contentDisposition, mimetype2, contentLength,
					showNotification, filename1,visibility);
        }
	}

    /**
     * Inserts a download without a confirmation dialog and opens the download list.
     */
	static void queueDownload(MxActivity contextActivity,
			String url, 
			String userAgent,
			String contentDisposition,
			String mimetype, 
			long contentLength) {
		// A null file name makes `insertDownload` guess it from the URL, disposition and MIME
		// type; visibility is 1.
		insertDownload(contextActivity, url, userAgent, contentDisposition, mimetype, contentLength, true, null,1);
	}

	/**
	 * Stops with an alert and inserts nothing when external storage is not mounted. Otherwise it
	 * stores URL, cookies, user agent, notification target, visibility, type, name hint and host
	 * in one provider row. The new row's URI is the data of the `DownloadActivity` intent when
	 * `showNotification` is set.
	 */
	static void insertDownload(MxActivity contextActivity,
			String url, 
			String userAgent,
			String contentDisposition,
			String mimetype, 
			long contentLength,
			boolean showNotification,
			String filename,int visibility) {
		// Really just filename, but provides better info for the hint.
		String hint = filename != null ? filename : guessFileName(url, contentDisposition, mimetype);
        
        // A storage state of `MEDIA_SHARED` gets the "busy" dialog; any other non-mounted state
        // gets the "no card" dialog, whose message includes the file name hint.
        final String externalStorageState = Environment.getExternalStorageState();
        if (!externalStorageState.equals(Environment.MEDIA_MOUNTED)) {
            int title;
            String msg;
            if (externalStorageState.equals(Environment.MEDIA_SHARED)) {
                // SD card is shared via USB mass storage
                msg = contextActivity.getString(R.string.download_sdcard_busy_dlg_msg);
                title = R.string.download_sdcard_busy_dlg_title;
            } else {
                msg = contextActivity.getString(R.string.download_no_sdcard_dlg_msg,
                        hint);
                title = R.string.download_no_sdcard_dlg_title;
            }
            AlertDialog d;
            AlertDialog.Builder builder = new AlertDialog.Builder(contextActivity);
            builder = builder.setTitle(title)
            .setIcon(android.R.drawable.ic_dialog_alert).setMessage(msg)
            .setPositiveButton(R.string.ok, null)
            ;
            d = builder.show();
            return;
        }

		// Any failure while parsing, including a malformed %-escape, falls back to the host of the
		// raw URL.
		String lpart = null;
		// The URL is percent-decoded as raw bytes before parsing. Fragment and query are then cut
		// off the parsed path, last '#' first and then last '?', so "/a/b?x=1#top" becomes path
		// "/a/b", query "x=1" and fragment "top". The parts are rebuilt into a `java.net.URI`
		// whose host becomes the row's description.
		try {
			String decoded = null;
			decoded = new String(decodePercentEncoding(url
					.getBytes()));
			ParsedUrl pu = new ParsedUrl(decoded);
			String fragmnet = null;
			String query = null;
			String part = pu.path;
			if (part.length() > 0) {
				int index = part.lastIndexOf('#');
				if (index != -1) {
					fragmnet = part.substring(index + 1);
					part = part.substring(0, index);
				}
				index = part.lastIndexOf('?');
				if (index != -1) {
					query = part.substring(index + 1);
					part = part.substring(0, index);
				}
			}
			URI u = new java.net.URI(pu.scheme, pu.userInfo, pu.host, pu.port, part, query, fragmnet);
			lpart = u.getHost();
		} catch (Exception e) {
			lpart = Uri.parse(url).getHost();
		}

		// Cookies for the URL are stored with the row under "cookiedata" so the request can carry
		// them; a null result is stored as null.
		CookieManager cookieManager = CookieManager.getInstance();
		String cookies = cookieManager.getCookie(url);

		ContentValues values = new ContentValues();
		values.put("uri", url);
		values.put("cookiedata", cookies);
		values.put("useragent", userAgent);
		values.put("notificationpackage", contextActivity.getPackageName());
		values.put("notificationclass", DownloadActivity.class.getCanonicalName());
		values.put("visibility", visibility);
		values.put("mimetype", mimetype);
		values.put("hint", hint);
		values.put("description", lpart);

        // Zero or negative lengths, as when no Content-Length was seen, leave "total_bytes" unset
        // rather than storing 0.
        if (contentLength > 0 ) {
            values.put("total_bytes", contentLength);
        }

		// The returned row URI identifies this download for the activity opened below.
		Uri contentUri = contextActivity.getContentResolver().insert(DownloadProvider.contentUri, values);

		if (showNotification) {
			final Intent intent = new Intent(contextActivity, DownloadActivity.class);
			intent.setData(contentUri);
			contextActivity.startActivity(intent);
		}
	}

	/**
	 * Looks up the type by the URL's file extension; returns null when the extension is empty or
	 * unknown.
	 */
	public static String getMimeTypeFromUrl(String url) {
		MimeTypeMap mime = MimeTypeMap.getSingleton();
		return mime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
	}

	/**
	 * Only a "data:" URL with a non-empty `origin` returns `origin`. Because of short-circuiting,
	 * `origin` is read only for "data:" URLs, so a null `origin` is fine for others. Every other
	 * URL gets its extension's type or "text/html", e.g. ".../a.png" gives "image/png".
	 */
	public static String resolveMimeType(String url, String origin) {
		boolean unknownMime = null != url && url.startsWith("data:")
				&& origin.length() != 0 ? true : false;
		if (unknownMime) {
			return origin;
		} else {
			String urlmime = getMimeTypeFromUrl(url);
			if (null != urlmime) {
				return urlmime;
			}
			return "text/html";
		}
	}

	/**
	 * Keeps the part before the first ';', trims it and, if it matches `mimeTypePattern`, uses the
	 * match; the result is lowercased. For example, "Text/HTML; charset=UTF-8" gives "text/html".
	 * `inputmime` must be non-null, since `mmime` is otherwise still null at the final
	 * `toLowerCase`.
	 */
	public static String parseMimeType(String url, String inputmime) {
		int i;
		String mmime = null;
		if (inputmime != null) {
			i = inputmime.indexOf(';');

			String baseType;
			if (i >= 0) {
				baseType = inputmime.substring(0, i);
				int k = inputmime.indexOf('=', i);
				String s;

				if (k > 0) {
					i = inputmime.indexOf(';', k);
					if (i < k) {
						i = inputmime.length();
					}
					s = inputmime.substring(k + 1, i);
				} else {
					s = inputmime.substring(i + 1);
				}
				s.trim().toLowerCase();

				if (i < inputmime.length() - 1) {
					inputmime.substring(i + 1).trim()
							.toLowerCase();
				}
			} else {
				baseType = inputmime;
			}

			// When the pattern does not match, `mmime` keeps this trimmed base type.
			mmime = baseType.trim();
			
			try {
				 Matcher m = mimeTypePattern.matcher(mmime);
			     if (m.find()) {
			    	 mmime = m.group(1);
			     } else {
			    	 resolveMimeType(url, mmime);
			     }
			} catch (IllegalStateException ex) {
				resolveMimeType(url, mmime);
			}
		} 
		return mmime.toLowerCase();
	}

	/**
	 * A regular expression pattern which matches a quoted file name field from
	 * the <code>content-disposition</code> HTTP response header.
	 */
	private static final Pattern contentDispositionQuotedPattern = Pattern
			.compile("attachment;\\s*filename\\s*=\\s*\"([^\"]*)\"");

	/**
	 * A regular expression pattern which matches an unquoted file name field
	 * from the <code>content-disposition</code> HTTP response header.
	 */
	private static final Pattern contentDispositionPattern = Pattern
			.compile("attachment;\\s*filename\\s*=\\s*([^\"]*)");

	/**
	 * A regular expression pattern which matches an encoded-word file name
	 * of the form =?charset?encoding?text?=.
	 */
	private static final Pattern encodedWordPattern = Pattern
			.compile("=\\?(.*)\\?(.*)\\?(.*)\\?=");

	/**
	 * Tries the quoted form first so the surrounding quotes are not captured. Both patterns are
	 * case-sensitive and require "attachment;", so "inline; filename=a.zip" returns null. The
	 * unquoted form captures everything after '=', including any later parameters.
	 */
	private static String extractDispositionFilename(String contentDisposition) {
		try {
			Matcher m = contentDispositionQuotedPattern.matcher(contentDisposition);
			if (m.find()) {
				return m.group(1);
			}
			
			m = contentDispositionPattern.matcher(contentDisposition);
			if (m.find()) {
				return m.group(1);
			}
		} catch (IllegalStateException ex) {
		}
		return null;
	}

	/**
	 * Guesses canonical filename that a download would have, using the URL and
	 * contentDisposition. File extension, if not defined, is added based on the
	 * mimetype
	 * 
	 * @param url
	 *            Url to the content
	 * @param contentDisposition
	 *            Content-disposition http header
	 * @param mimeType
	 *            Mime-type of the content
	 */
	public static final String guessFileName(String url, String contentDisposition,
			String mimeType) {
		String filename = null;
		String extension = null;

		// Try the file name from the content-disposition header first
		if (contentDisposition != null) {
			filename = extractDispositionFilename(contentDisposition);
			if (filename != null) {
				// Only the "B" encoding is decoded via `CodecUtil` with the given charset; any
				// other encoding leaves the raw encoded word as the name.
				Matcher m = encodedWordPattern.matcher(filename);
				if (m.find()) {
					String charset = m.group(1);
					String encoding = m.group(2);
					String encodedWord = m.group(3);

					if (encoding.equalsIgnoreCase("B")) {
						filename = CodecUtil.convertString(encodedWord, charset);
					}
				}
			}
			if (filename != null) {
				// Drops any directory part, e.g. "dir/a.zip" becomes "a.zip".
				int index = filename.lastIndexOf('/') + 1;
				if (index > 0) {
					filename = filename.substring(index);
				}

				// Only a name with a dot returns straight away. A dotless header name skips the
				// URL step, because `filename` is no longer null, and goes on to get an extension
				// from the MIME type.
				if (filename.contains(".")) {
				    return filename;
				}
			}
		}

		// If all the other http-related approaches failed, use the plain uri
		if (filename == null) {
			String decodedUrl = Uri.decode(url);
			if (decodedUrl != null) {
				int queryIndex = decodedUrl.indexOf('?');
				// If there is a query string strip it
				if (queryIndex > 0) {
					decodedUrl = decodedUrl.substring(0, queryIndex);
				}
				if (!decodedUrl.endsWith("/")) {
					int index = decodedUrl.lastIndexOf('/') + 1;
					if (index > 0) {
						filename = decodedUrl.substring(index);
					}
				}
			}
		}

		// Finally, if couldn't get filename from URI, get a generic filename
		if (filename == null) {
			filename = "downloadfile";
		}

		// Split filename between base and extension
		// Add an extension if filename does not have one
		int dotIndex = filename.indexOf('.');
		// With no dot, the extension comes from the MIME type: "application/pdf" gives ".pdf",
		// unmapped "text/html" gives ".html", other unmapped "text/" types give ".txt", and
		// anything else gets no extension.
		if (dotIndex < 0) {
			if (mimeType != null) {
				extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
				if (extension != null) {
					extension = "." + extension;
				}
			}
			if (extension == null) {
				if (mimeType != null && mimeType.toLowerCase().startsWith("text/")) {
					if (mimeType.equalsIgnoreCase("text/html")) {
						extension = ".html";
					} else {
						extension = ".txt";
					}
				} else {
					extension = "";
				}
			}
		} else {
			if (mimeType != null) {
				// Compare the last segment of the extension against the mime type.
				// If there's a mismatch, use the mime type's extension instead.
				int lastDotIndex = filename.lastIndexOf('.');
				MimeTypeMap mtm = MimeTypeMap.getSingleton();
				String typeFromExt = mtm.getMimeTypeFromExtension(
						filename.substring(lastDotIndex + 1));
				// Only the last segment is checked, but a mismatch replaces the whole extension:
				// "report.txt" with "application/pdf" becomes "report.pdf". An unknown last
				// segment keeps the name's own extension.
				if (typeFromExt != null && !typeFromExt.equalsIgnoreCase(mimeType)) {
					extension = mtm.getExtensionFromMimeType(mimeType);
					if (extension != null) {
						extension = "." + extension;
					}
				}
			}
			if (extension == null) {
				extension = filename.substring(dotIndex);
			}
			filename = filename.substring(0, dotIndex);
		}

		return filename + extension;
	}

	/**
	 * Each "%XY" becomes one byte with value 16*X+Y, e.g. "a%20b" gives 'a', 0x20, 'b'. A '%' with
	 * fewer than two bytes after it, such as a trailing "%4", throws `IllegalArgumentException`,
	 * as does a non-hex digit via `hexValue`. The output buffer is sized to the input and then
	 * trimmed to the decoded count.
	 */
	private static byte[] decodePercentEncoding(byte[] s) {
		if (s.length == 0)
			return new byte[0];

		byte[] bytes = new byte[s.length];
		int count = 0;
		for (int i = 0; i < s.length; i++) {
			byte c = s[i];
			if (c == '%') {
				if ((s.length - i) > 2) {
					c = (byte) (16 * hexValue(s[i + 1]) + hexValue(s[i + 2]));
					i += 2;
				} else {
					throw new IllegalArgumentException("Invalid format");
				}
			}
			bytes[count++] = c;
		}

		byte[] result = new byte[count];
		System.arraycopy(bytes, 0, result, 0, count);

		return result;
	}

	/**
	 * Accepts only '0'-'9', 'A'-'F' and 'a'-'f'; the range check also rejects negative (non-ASCII)
	 * bytes because they are below '0'. For example, 'c' gives 12.
	 */
	private static int hexValue(byte src) {
		int retValue;
		if (src < '0' ||
				src > 'f' ||
				(src > '9' && src < 'A') ||
				(src > 'F' && src < 'a')) {
			throw new IllegalArgumentException("Invalid hex char '" + src + "'");
		}

		int ch = (int)src;

		if (ch >= '0' && ch <= '9') {
			retValue = ch - '0';
		} else if (ch >= 'A' && ch <= 'F') {
			retValue = ch - 'A' + 10;
		} else {
			retValue = ch - 'a' + 10;
		}

		return retValue;
	}
}
