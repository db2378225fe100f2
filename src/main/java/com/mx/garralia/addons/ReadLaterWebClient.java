/*
 * The client for the offscreen read-later load. It records any load error. When the page finishes
 * with no error, it posts the WebView to the menu add-on's handler after 2000 ms; otherwise it
 * shows a failure toast.
 */
package com.mx.garralia.addons;

import android.os.Message;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.mx.garralia.free.mx200000008316.R;

final class ReadLaterWebClient extends WebViewClient {
	/**
	 * Never reset, so after one error every later finish on this client shows the toast.
	 */
	private boolean loadFailed = false;
	private MenuAddon menuAddon;

	ReadLaterWebClient(MenuAddon addon) {
		menuAddon = addon;
	}

	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		Log.i("addonlog", "errorCode" + errorCode);
		loadFailed = true;
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (!loadFailed) {
			Message msg = menuAddon.messageHandler.obtainMessage(1, view);
			menuAddon.messageHandler.sendMessageDelayed(msg, 2000);
		} else {
			Toast.makeText(view.getContext(), R.string.readlater_fail, Toast.LENGTH_SHORT).show();
		}
	}
}
