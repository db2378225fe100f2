/*
 * Selection mode that emulates a held Shift key on the WebView and then uses the base selectText
 * call. Copying and ending both use reflection on WebView internals: copy calls commitCopy, and
 * end clears the touch, extend and shift flags after forcing a redraw. Touch events are never
 * consumed.
 */
package com.mx.garralia.selection;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.mx.garralia.baseui.AddressPanelListener;
import com.mx.calnovan.ReflectionUtil;
import com.mx.calnovan.ReflectionWrapException;

public final class ExtendedSelectionAction extends SelectionPopupBase {
	public ExtendedSelectionAction(Context context, AddressPanelListener controller, WebView webView) {
		super(context, controller, webView);
	}

	public final boolean onTouch(MotionEvent event, Context context) {
		return false;
	}
	
	protected final void copySelection() {
		try {
			ReflectionUtil.invokeMethod(WebView.class, webView, "commitCopy", null, null);
		} catch (ReflectionWrapException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Replaces the base version entirely, so neither finishSelection nor the popup dismissal runs.
	 * The four reflective calls share one try, so a failure skips the resets after it.
	 */
	public final void endSelection() {
		selecting = false;

		try {
			ReflectionUtil.setFieldValue(WebView.class, webView, "mTouchSelection", false);
			ReflectionUtil.invokeMethod(WebView.class, webView, "viewInvalidate", null, null);
			ReflectionUtil.setFieldValue(WebView.class, webView, "mExtendSelection", false);
			ReflectionUtil.setFieldValue(WebView.class, webView, "mShiftIsPressed", false);
		} catch (ReflectionWrapException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shift is emulated before the base selectText call, which then sets selecting to true.
	 */
	public final void startSelection() {
		webView.emulateShiftHeld();
		super.startSelection();
	}
}
