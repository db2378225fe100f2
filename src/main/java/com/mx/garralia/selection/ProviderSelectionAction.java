/*
 * Selection mode that reads the WebView's internal mProvider object by reflection and calls
 * selectText on that object rather than on the WebView.
 */
package com.mx.garralia.selection;

import android.content.Context;
import android.webkit.WebView;

import com.mx.garralia.baseui.AddressPanelListener;
import com.mx.calnovan.ReflectionUtil;

public final class ProviderSelectionAction extends SelectionPopupBase {
	public ProviderSelectionAction(Context context, AddressPanelListener controller, WebView webView) {
		super(context, controller, webView);
	}

	private Object provider;

	/**
	 * selecting is not set here, so isSelecting stays false; selectText is skipped when the
	 * provider field cannot be read.
	 */
	public final void startSelection() {
		if (initProvider()) {
			try {
				ReflectionUtil.invokeMethod(provider, "selectText", null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Reads the WebView's internal provider object by reflection
	private boolean initProvider() {
		// Becomes false only when reading the field throws; a null field value still counts as
		// success.
		boolean result = true;
		try {
			provider = ReflectionUtil.getFieldValue(WebView.class, webView, "mProvider");
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}

		return result;
	}
}
