/*
 * Runs an add-on's custom code on a WebView. For each message it takes the WebView from msg.obj.
 * If the add-on metadata names a class under "custom_ex", it loads that class from the add-on
 * package's code and constructs it with that package's Context and the WebView. Any exception is
 * printed and dropped.
 */
package com.mx.garralia.addons;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

final class AddonMessageHandler extends Handler {
	private MenuAddon menuAddon;

	AddonMessageHandler(MenuAddon addon) {
		menuAddon = addon;
	}

	public final void handleMessage(Message msg) {
		WebView webview = (WebView) msg.obj;
		AndroidAddon aa = (AndroidAddon) menuAddon.addon;
		String clsName = aa.getMetaString("custom_ex");
		if (clsName != null) {
			try {
				// CONTEXT_INCLUDE_CODE is needed so the context's class loader can load the
				// add-on's classes.
				Context ctx = webview.getContext().createPackageContext(aa.appInfo.packageName,
						Context.CONTEXT_INCLUDE_CODE + Context.CONTEXT_IGNORE_SECURITY);
				ClassLoader cl = ctx.getClassLoader();
				Class<?> cz = cl.loadClass(clsName);
				java.lang.reflect.Constructor con = cz.getConstructor(Context.class, WebView.class);
				// The new instance is not stored.
				con.newInstance(ctx, webview);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
