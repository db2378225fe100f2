/*
 * Selection mode that calls the WebView's selectText by reflection and shows a short tip toast
 * when that call returns Boolean false.
 */
package com.mx.garralia.selection;

import android.content.Context;
import android.webkit.WebView;
import android.widget.Toast;

import com.mx.garralia.baseui.AddressPanelListener;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.calnovan.ReflectionUtil;
import com.mx.calnovan.ReflectionWrapException;

public final class SelectModeTipAction extends SelectionPopupBase {
	public SelectModeTipAction(Context context, AddressPanelListener controller, WebView webView) {
		super(context, controller, webView);
	}

	public final void startSelection() {
		try {
			Object obj = ReflectionUtil.invokeMethod(WebView.class, webView, "selectText", null, null);
			// A null or non-Boolean result shows nothing; selecting is never set here, so
			// isSelecting stays false.
			if (obj instanceof Boolean) {
				boolean isEnableSelect = ((Boolean)obj).booleanValue();
				if (!isEnableSelect) {
					Toast.makeText(context, R.string.contextmenu_select_mode_tip, Toast.LENGTH_SHORT).show();
				}
			}
		} catch (ReflectionWrapException e) {
			e.printStackTrace();
		}
	}
}
