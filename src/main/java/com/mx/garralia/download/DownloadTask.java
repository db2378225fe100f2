/*
 * Runs on its own thread to probe a URL with a GET request sent with a fixed User-Agent. It reads
 * length, type, disposition and user-agent response headers, normalises the type and queues the
 * download through `DownloadManager.queueDownload`. A status of 400 or above ends the thread
 * without queuing. Any other failure is only printed, and the download is still queued with
 * whatever headers were read before it.
 */
package com.mx.garralia.download;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

final class DownloadTask extends Thread {
	private DownloadActivity activity;
	private String url ;
	
	DownloadTask(DownloadActivity activity, String url) {
		this.activity = activity;
		this.url = url;
	}
	
	@Override
	public final void run() {
        String userAgent = null;
        long contentLength = 0;
        String mimeTypeConnect2 = null;
        String contentDisposition = null;
        try {
			HttpURLConnection connection = (HttpURLConnection)(new URL(url)).openConnection();
			connection.setRequestProperty("User-Agent", "ExampleBrowser");
			// `getResponseCode` sends the request, so connection errors surface here and go to the
			// catch blocks.
			if (connection.getResponseCode() >= 400) {				
				return;
			}
			// Index 0 is the status line, so header keys start at 1. The loop ends at the first
			// null key, and keys are compared ignoring case.
			int i = 1;
			do {
				String s2 = connection.getHeaderFieldKey(i);
				if (s2 != null) {
					// A Content-Length that `Integer.parseInt` rejects throws into the generic
					// catch, so later headers are never read, yet the download is still queued.
					// Unlike the other keys, "content-encoding" and "transfer-encoding" are
					// matched case-sensitively.
					if (s2.equalsIgnoreCase("content-length"))
						contentLength = Integer.parseInt(connection.getHeaderField(s2));
					else if (s2.equalsIgnoreCase("content-type"))
						mimeTypeConnect2 = connection.getHeaderField(s2);
					else if (s2.equalsIgnoreCase("content-disposition"))
						contentDisposition  = connection.getHeaderField(s2);
					else if (s2.equalsIgnoreCase("user-agent"))
						userAgent = connection.getHeaderField(s2);
					else if (s2.equals("content-encoding"))
	                {
						connection.getHeaderField(s2);
	                }
	                else if (s2.equals("transfer-encoding"))
	                {
	                    connection.getHeaderField(s2);
	                }
					i += 1;
				} else {
					break;
				}
			} while (true);
		} catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
        
        String mimeTypeConnect = null;
        if (null != mimeTypeConnect2) {
        	mimeTypeConnect = DownloadManager.parseMimeType (url,mimeTypeConnect2);
        	// Generic text/plain or octet-stream types are replaced by the URL extension's type
        	// when one is known. The two WAP types are mapped to plain text and XHTML.
        	if (mimeTypeConnect.equals("text/plain") || mimeTypeConnect.equals("application/octet-stream")) {
				String mimeType3 = DownloadManager.getMimeTypeFromUrl(url);
	            if(mimeType3 != null) {
	            	mimeTypeConnect = mimeType3;
	            }
			}
        	else if (mimeTypeConnect.equals("text/vnd.wap.wml")) {
        		mimeTypeConnect = "text/plain";
        	}
        	else if (mimeTypeConnect.equals("application/vnd.wap.xhtml+xml")) {
        		mimeTypeConnect = "application/xhtml+xml";
        	}
        }
        else {
        	// With no Content-Type header, the type comes from the URL extension, or "text/html"
        	// when there is none.
        	mimeTypeConnect = DownloadManager.resolveMimeType(url, null);
        }
        DownloadManager.queueDownload(activity, url,
				userAgent,
				contentDisposition,
				mimeTypeConnect,
				contentLength);
	}
}
