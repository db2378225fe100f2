/*
 * Base selection mode that drives text selection inside a WebView by calling its internal methods
 * and setting its fields through reflection, and that owns the popup with Copy, Search, Share and
 * Dial buttons. Subclasses override startSelection, finishSelection, copySelection and onTouch to
 * change how selection works, while endSelection calls finishSelection, clears mExtendSelection
 * and dismisses the popup. The popup exists only after initPopup runs, which ShiftSelectionMode
 * and TouchSelectionMode do in their constructors. The button listeners read and reset the
 * selecting and idle flags directly.
 */
package com.mx.garralia.selection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.mx.garralia.baseui.AddressPanelListener;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.calnovan.ReflectionUtil;
import com.mx.calnovan.ReflectionWrapException;

public class SelectionPopupBase implements SelectionController {
	protected WebView webView;
	protected LinearLayout popupLayout;
	protected PopupWindow popupWindow;	
	/**
	 * True from startSelection until endSelection; reported by isSelecting.
	 */
	protected boolean selecting = false;
	/**
	 * Cleared by the first touch-down of a selection in the touch-driven modes; the popup buttons
	 * set it back so the next touch-down turns the WebView flags on again.
	 */
	protected boolean idle = true;
	protected Context context;
	protected AddressPanelListener controller;
	
	public boolean isSelecting() {
		return selecting;
	}

	public SelectionPopupBase(Context context, AddressPanelListener controller, WebView webView) {
		this.context = context;
		this.controller = controller;
		this.webView = webView;
	}
	

	public void startSelection() {
		try {
			ReflectionUtil.invokeMethod(WebView.class, webView, "selectText", null, null);
		} catch (ReflectionWrapException e) {
			e.printStackTrace();
		}
		// Set even when the reflective call fails, because the exception is caught above.
		selecting = true;
	}

	public void endSelection() {
		selecting = false;

		// finishSelection runs first; if it throws, mExtendSelection is left as it was, but the
		// popup is still dismissed below.
		try {
			finishSelection();
			ReflectionUtil.setFieldValue(WebView.class, webView, "mExtendSelection", false);
		} catch (ReflectionWrapException e) {
			e.printStackTrace();
		}

		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	public boolean onTouch(MotionEvent event, Context context) {
		return false;
	}

	protected void copySelection() {
		try {
			ReflectionUtil.invokeMethod(WebView.class, webView, "copySelection", null, null);
		} catch (ReflectionWrapException e) {
			e.printStackTrace();
		}
	}
	
	protected void finishSelection() throws ReflectionWrapException {
		ReflectionUtil.invokeMethod(WebView.class, webView, "selectionDone", null, null);
	}

	/**
	 * Inflates the popup layout, wraps it in a PopupWindow and attaches a listener holding this
	 * instance to each of the four buttons.
	 */
	protected final void initPopup(Context context) {
		popupLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.copy_share_view, null);
		popupWindow = new PopupWindow(popupLayout, -2, -2);
		LinearLayout copybtn = (LinearLayout) popupLayout.findViewById(R.id.btn_wv_copy);
		copybtn.setOnClickListener(new CopyClickListener(this));
		LinearLayout searchbtn = (LinearLayout) popupLayout.findViewById(R.id.btn_wv_search);
		searchbtn.setOnClickListener(new SearchClickListener(this));
		LinearLayout sharebtn = (LinearLayout) popupLayout.findViewById(R.id.btn_wv_share);
		sharebtn.setOnClickListener(new ShareClickListener(this, context));		
		LinearLayout dial = (LinearLayout) popupLayout.findViewById(R.id.btn_wv_dial);
		dial.setOnClickListener(new DialClickListener(this));
	}

	/**
	 * hideDialButton needs only the layout, and showDialButton also needs the window; both do
	 * nothing before initPopup.
	 */
	public final void hideDialButton() {
		if (popupLayout != null) {
			popupLayout.findViewById(R.id.dial_select).setVisibility(View.GONE);
		}
	}
	
	public final void showDialButton() {
		if ((popupLayout != null) && (popupWindow != null)) {
			popupLayout.findViewById(R.id.dial_select).setVisibility(View.VISIBLE);
		}
	}
	
	public final String getSelectedText() {
		String selected = "";
		try {
			// Empty arrays call the method with no arguments; if reflection fails, the initial
			// empty string is returned, and the method itself may still return null.
			selected = (String)ReflectionUtil.invokeMethod(WebView.class, webView, "nativeGetSelection", new Class[]{}, new Object[]{});
		} catch (ReflectionWrapException e) {
			e.printStackTrace();
		}
		
		return selected;
	}
}
