/*
 * An AutoCompleteTextView whose click, long-click, focus, gesture and double-tap handling is given
 * to helper listener objects that each receive this editor, and whose drop-down is filled by an
 * AutoCompleteAdapter. The static helpers let those listeners flag a pending popup through
 * popupRequested and later show the list, which clears the flag. Filtering depends only on the
 * threshold, dismissing also empties the adapter's suggestions, and the input connection is
 * adjusted so the keyboard action becomes Done.
 */
package com.mx.garralia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import com.mx.calnovan.ReflectionUtil;

public class AutoCompleteTextEditor extends AutoCompleteTextView {

	private GestureDetector gestureDetector;

	/**
	 * Only sets the flag; the drop-down is shown later through showSuggestions, which clears it
	 * again. The return value is always true.
	 */
	static boolean requestPopup(AutoCompleteTextEditor editor) {
		editor.popupRequested = true;
		return true;
	}

	// Shows the suggestion drop-down unless it is already visible.
	static void showSuggestions(AutoCompleteTextEditor editor) {
		if (!editor.isPopupShowing()) {
			editor.popupRequested = false;
			editor.showDropDown();
		}
	}

	public AutoCompleteTextEditor(Context context) {
		this(context, null);
	}

	public AutoCompleteTextEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
		setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		setAdapter(new AutoCompleteAdapter(getContext(), this));
		// Goes through the override below, so even a null listener is wrapped and an
		// AutoCompleteClickListener is always installed.
		setOnClickListener(null);
		setOnLongClickListener(new AutoCompleteLongClickListener(this));
		setOnFocusChangeListener(new AutoCompleteFocusListener(this));
		gestureDetector = new GestureDetector(context, new AutoCompleteGestureListener(this));
		gestureDetector.setOnDoubleTapListener(new AutoCompleteDoubleTapListener(this));
	}

	boolean suggestionsEnabled = true;
	boolean popupRequested;

	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(new AutoCompleteClickListener(this, l));
	}

	/**
	 * Ignores the typed length: filtering is allowed for any text while the threshold is below
	 * Integer.MAX_VALUE, so setting the threshold to that value turns filtering off.
	 */
	public boolean enoughToFilter() {
		String str = "enoughToFilter:" + (getThreshold() < Integer.MAX_VALUE) + "; threshold:" + getThreshold();
		return getThreshold() < Integer.MAX_VALUE;
	}

	public void dismissDropDown() {
		ListAdapter adapter = getAdapter();
		if ((adapter instanceof AutoCompleteAdapter)) {
			((AutoCompleteAdapter) adapter).clearSuggestions();
		}

		super.dismissDropDown();
	}

	/**
	 * Writes the framework's private field by reflection; if that fails, the offset is left
	 * unchanged.
	 */
	public void setDropDownVerticalOffset(int offset) {
		try {
			ReflectionUtil.setFieldValue(AutoCompleteTextView.class, this, "mDropDownVerticalOffset", Integer.valueOf(offset));
		} catch (Exception e) {
			String str = "setDropDownVerticalOffset; " + e;
		}
	}

	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		InputConnection conn = super.onCreateInputConnection(outAttrs);

		// The test uses the bits shared with IME_ACTION_DONE (6). For example, action GO (2)
		// shares a bit, so its action bits are XOR-cleared and DONE is set; NEXT (5) is rewritten
		// the same way, while NONE (1) is kept.
		int imeActions = outAttrs.imeOptions & 0xFF;
		if ((imeActions & EditorInfo.IME_ACTION_DONE) != 0) {
			outAttrs.imeOptions = (imeActions ^ outAttrs.imeOptions);
			outAttrs.imeOptions |= EditorInfo.IME_ACTION_DONE;
		}

		if ((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
			// Clearing this flag lets the Enter key trigger the action.
			outAttrs.imeOptions &= (EditorInfo.IME_FLAG_NO_ENTER_ACTION ^ 0xFFFFFFFF);
		}

		return conn;
	}

	public boolean onTouchEvent(MotionEvent ev) {
		boolean ret = super.onTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			requestFocus();
		}
		// The detector sees every event after the framework has handled it, but its result does
		// not change the returned value.
		gestureDetector.onTouchEvent(ev);
		return ret;
	}
}
