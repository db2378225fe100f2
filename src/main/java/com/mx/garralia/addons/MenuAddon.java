/*
 * A BaseAddonPoint with its own handling for context-menu points. For c_menu_link it loads the URL
 * into an offscreen WebView whose ReadLaterWebClient posts to messageHandler after the load. For
 * c_menu_tab and c_menu_blank it posts the current tab's WebView after 500 ms. Other points fall
 * back to the intent in BaseAddonPoint. The handler then builds the add-on's custom class around
 * that WebView.
 */
package com.mx.garralia.addons;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import com.mx.garralia.multiplesdk.MxWebClientView;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.braretro.ClientView;

import java.util.HashMap;

public final class MenuAddon extends BaseAddonPoint {
	Handler messageHandler;

	public MenuAddon() {
		// The no-argument Handler binds to the constructing thread's Looper, so the object must be
		// created on such a thread.
		messageHandler = new AddonMessageHandler(MenuAddon.this);
	}

	public final void execute(Context context, HashMap param) {
		String extensionPoint = this.extensionPoint;
		if (extensionPoint.equals("c_menu_link")) {
			String url = (String) param.get("url");
			WebView webview = new WebView(context);
			DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
			// Width set to the screen width so the page lays out; height 0 since it is never
			// shown.
			webview.layout(0, 0, dm.widthPixels, 0);
			webview.setWebViewClient(new ReadLaterWebClient(MenuAddon.this));
			BrowserPreferences bp = BrowserPreferences.getInstance();
			bp.bindWebSettings(webview.getSettings()).update(bp, null);
			webview.loadUrl(url);
		} else if (extensionPoint.equals("c_menu_tab") || extensionPoint.equals("c_menu_blank")) {
			ClientView clientview = (ClientView) param.get("clientview");
			// A client view of any other type is ignored.
			if (clientview instanceof MxWebClientView) {
				WebView webview = ((MxWebClientView) clientview).getWebView();
				// Message what is 1 and obj is the WebView, which AddonMessageHandler reads.
				Message msg = messageHandler.obtainMessage(1, webview);
				messageHandler.sendMessageDelayed(msg, 500);
			}
		} else {
			super.execute(context, param);
		}
	}
}
