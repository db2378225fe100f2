/*
 * Selection mode that uses the WebView's touch-selection flag. startSelection emulates Shift and
 * then makes the base selectText call; the first touch-down sets the touch and extend flags by
 * reflection, and touch-up reads the selection and shows the action popup near the finger. Copying
 * calls commitCopy, and ending clears the shift and touch flags and forces a redraw. The popup is
 * built in the constructor.
 */
package com.mx.garralia.selection;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.mx.garralia.baseui.AddressPanelListener;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.calnovan.ReflectionUtil;
import com.mx.calnovan.ReflectionWrapException;
import com.mx.calnovan.TextUtil;

public final class TouchSelectionMode extends SelectionPopupBase {
	public TouchSelectionMode(Context context, AddressPanelListener controller, WebView webView) {
		super(context, controller, webView);
		initPopup(context);
	}
	
	/**
	 * Uses commitCopy in place of the base copySelection method.
	 */
	protected final void copySelection() {
		try {
			ReflectionUtil.invokeMethod(WebView.class, webView, "commitCopy", null, null);
		} catch (ReflectionWrapException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shift is emulated before selectText, and the base call also sets selecting.
	 */
	public final void startSelection() {
		webView.emulateShiftHeld();
		super.startSelection();
	}
	
	/**
	 * Called from the base endSelection, which then clears mExtendSelection and dismisses the
	 * popup.
	 */
	protected final void finishSelection() throws ReflectionWrapException {
		ReflectionUtil.setFieldValue(WebView.class, webView, "mShiftIsPressed", Boolean.valueOf(false));
		ReflectionUtil.setFieldValue(WebView.class, webView, "mTouchSelection", Boolean.valueOf(false));
		ReflectionUtil.invokeMethod(WebView.class, webView, "viewInvalidate", null, null);
	}

	public final boolean onTouch(MotionEvent event, Context context) {
		// A second finger ends the selection and leaves the event unconsumed.
		if (event.getPointerCount() > 1) {
			endSelection();
			return false;
		}

		// The local x holds the event's Y coordinate; only the vertical position matters for
		// placement.
		int x = (int) event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}

			// Runs once per selection; the popup buttons set idle back to true so the next
			// touch-down sets the flags again.
			if (idle) {
				idle = false;

				try {
					ReflectionUtil.setFieldValue(WebView.class, webView, "mTouchSelection", Boolean.valueOf(true));
					ReflectionUtil.setFieldValue(WebView.class, webView, "mExtendSelection", Boolean.valueOf(true));
				} catch (ReflectionWrapException e) {
					e.printStackTrace();
				}
			}

			// Touch-down and move return false, so the caller still handles them.
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			String selected = getSelectedText();
			String tag = "selected=" + selected;

			// The dial button is shown only for text TextUtil accepts as a phone number.
			if (selected != null && TextUtil.isPhoneNumber(selected)) {
				showDialButton();
			}
			else {
				hideDialButton();
			}
			
			int[] position = new int[2];
			webView.getLocationInWindow(position);
			// Touch Y plus the WebView's top, minus popup height and margin: touch 50, top 100,
			// popup 80 and margin 20 give 50, so the popup goes above with the down background. A
			// result of 0 or less puts it below the finger at 50 + 100 + 20 = 170.
			int offset = x + position[1] - popupLayout.getHeight() - (int) context.getResources().getDimension(R.dimen.wv_select_popwindow_position);
			if (offset > 0) {
				popupLayout.setBackgroundResource(R.drawable.select_menu_down_bg);
				popupWindow.showAtLocation(webView, 51, 10, offset);
			} else {
				popupLayout.setBackgroundResource(R.drawable.select_menu_up_bg);
				popupWindow.showAtLocation(webView, 51, 10, x + position[1]
						+ (int) context.getResources().getDimension(R.dimen.wv_select_popwindow_position));
			}

			// Only touch-up is consumed.
			return true;
		}

		return false;
	}
}
