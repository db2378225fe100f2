/*
 * Selection mode built on an emulated Shift key. startSelection only emulates Shift and sets
 * selecting; the first touch-down then sets the WebView's shift and extend flags by reflection,
 * and touch-up reads the selection and shows the action popup near the finger. Ending clears the
 * shift flag and calls selectionDone. The popup is built in the constructor.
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

public final class ShiftSelectionMode extends SelectionPopupBase {

	public ShiftSelectionMode(Context context, AddressPanelListener controller, WebView webView) {
		super(context, controller, webView);
		initPopup(context);
	}

	public final void startSelection() {
		webView.emulateShiftHeld();
		selecting = true;
	}
	
	protected final void finishSelection() throws ReflectionWrapException {
		ReflectionUtil.setFieldValue(WebView.class, webView, "mShiftIsPressed", Boolean.valueOf(false));
		ReflectionUtil.invokeMethod(WebView.class, webView, "selectionDone", null, null);
	}

	public final boolean onTouch(MotionEvent event, Context context) {
		// A second finger ends the selection and leaves the event unconsumed.
		if (event.getPointerCount() > 1) {
			endSelection();
			return false;
		}

		// The local x holds the event's Y coordinate; only the vertical position is used for
		// placement.
		int x = (int) event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}

			// The flags are set only once per selection; idle stays false until a popup button
			// resets it.
			if (idle) {
				idle = false;

				try {
					ReflectionUtil.setFieldValue(WebView.class, webView, "mShiftIsPressed", Boolean.valueOf(true));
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
			// Touch Y plus the WebView's top in the window, minus the popup height and the margin
			// dimension: touch 300, top 100, popup 80 and margin 20 give 300, so the popup goes
			// above the finger. If the result is zero or below, it goes below at Y plus top plus
			// margin. A popup not yet laid out reports a height of 0.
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
