package com.mx.cyvonor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/**
 * The JS object of the same name: its script (assets js/<name>.js) looks for the page's
 * next-page link and reports it here.
 */
public class NextPage extends LocalJsCode implements JsInterface.JsObject {
	private Handler handler = new Handler(Looper.getMainLooper());
	private NextPageListener listener = null;

	public NextPage(String jsName, Context con) {
		super(jsName, con);
	}

	public void setNextPageListener(NextPageListener l) {
		listener = l;
	}

	/**
	 * JavaScript calls arrive on a WebView thread, not the main one. Posting makes the listener
	 * run on the main looper. The listener is read when the post runs, so setting or clearing it
	 * after the call still counts.
	 */
	@JavascriptInterface
	public void onFoundNextPage(final String nextPageUrl) {
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onFoundNextPage(nextPageUrl);
				}
			}
		});
	}

	public interface NextPageListener {
		public void onFoundNextPage(String nextPageUrl);
	}
}
