/*
 * Selects all text in the AutoCompleteTextEditor on a double tap and reports it as handled;
 * confirmed single taps and double-tap follow-up events return false and are left to other
 * handling.
 */
package com.mx.garralia;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class AutoCompleteDoubleTapListener implements GestureDetector.OnDoubleTapListener {
	private AutoCompleteTextEditor editor;

	AutoCompleteDoubleTapListener(AutoCompleteTextEditor editor) {
		this.editor = editor;
	}

	@Override
	public final boolean onDoubleTap(MotionEvent e) {
		editor.selectAll();
		return true;
	}

	@Override
	public final boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	@Override
	public final boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}
}
