/*
 * Handles the c_menu_tab point. It loads the class named by the addon's custom_ex metadata from
 * the addon's own package. It then constructs that class with the activity's main frame, the
 * current client view, a snapshot of that view and its scroll offsets. The snapshot's runtime
 * type, Picture or Bitmap, picks which constructor signature is looked up. Any other extension
 * point goes to the base execute with null params.
 */
package com.mx.garralia.addons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.mx.garralia.multiplesdk.MxWebClientView;
import com.mx.braretro.ClientView;
import com.mx.braretro.MxActivity;

import java.util.HashMap;

public final class CustomMenuTabPoint extends BaseAddonPoint {

	public CustomMenuTabPoint() {
	}

	public final void execute(Context context, HashMap params) {
		if (!extensionPoint.equals("c_menu_tab")) {
			super.execute(context, null);
			return;
		} else {
			AndroidAddon addon = (AndroidAddon) super.addon;
			String ex_view = addon.getMetaString("custom_ex");
			// Returns quietly when no custom_ex class is declared or the context is not an
			// MxActivity, because the main frame has to come from an MxActivity.
			if (ex_view == null || !(context instanceof MxActivity))
				return;
			Context tab_plugin_ctx = null;
			int x = 0;
			int y = 0;

			MxActivity activity = (MxActivity) context;
			try {
				// CONTEXT_INCLUDE_CODE gives the package context a class loader that can load the
				// addon's own classes, which loadClass below depends on.
				tab_plugin_ctx = addon.context.createPackageContext(
						addon.appInfo.packageName, Context.CONTEXT_INCLUDE_CODE
								| Context.CONTEXT_IGNORE_SECURITY);
				Class tab_view_ex_cls = tab_plugin_ctx.getClassLoader()
						.loadClass(ex_view);
				ClientView clientView = (ClientView) params.get("clientview");
				Object picture;
				// Scroll offsets are read only from web client views. Any other view passes 0 and
				// 0.
				if (clientView instanceof MxWebClientView) {
					WebView webview = ((MxWebClientView) clientView)
							.getWebView();
					x = webview.getScrollX();
					y = webview.getScrollY();
				}
				// A snapshot that is neither a Picture nor a Bitmap constructs nothing.
				picture = clientView.clientSnapshot(true);
				if (picture instanceof Picture) {
					java.lang.reflect.Constructor ret = tab_view_ex_cls
							.getConstructor(new Class[] { Context.class,
									ViewGroup.class, View.class,
									Picture.class, Integer.TYPE, Integer.TYPE });
					ret.newInstance(new Object[] { tab_plugin_ctx,
							activity.getMainFrame(), clientView.getView(),
							(Picture) picture, Integer.valueOf(x),
							Integer.valueOf(y) });
				} else if (picture instanceof Bitmap) {
					java.lang.reflect.Constructor ret = tab_view_ex_cls
							.getConstructor(new Class[] { Context.class,
									ViewGroup.class, View.class,
									Bitmap.class, Integer.TYPE, Integer.TYPE });
					ret.newInstance(new Object[] { tab_plugin_ctx,
							activity.getMainFrame(), clientView.getView(),
							(Bitmap) picture, Integer.valueOf(x), Integer.valueOf(y) });
				}

			} catch (Exception descr) {
				// Any failure is printed and swallowed, and execute returns normally. This
				// includes a missing package, class or constructor, null params and a missing
				// clientview entry.
				descr.printStackTrace();
			}
		}
	}
}
