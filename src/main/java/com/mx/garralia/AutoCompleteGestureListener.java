/*
 * Gesture listener for the autocomplete editor that reacts to nothing. Every callback either
 * returns false or has an empty body, so the detector reports no event as handled and the editor's
 * own touch handling goes on.
 */
package com.mx.garralia;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class AutoCompleteGestureListener implements GestureDetector.OnGestureListener {
	private AutoCompleteTextEditor editor;

	AutoCompleteGestureListener(AutoCompleteTextEditor editor) {
		this(editor, (byte)0);
	}

	private AutoCompleteGestureListener(AutoCompleteTextEditor editor, byte ignored) {
		this.editor = editor;
	}

	/**
	 * Returning false from onDown means the detector does not claim the touch sequence.
	 */
	@Override
	public final boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public final void onLongPress(MotionEvent e) {
	}

	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
		return false;
	}

	@Override
	public final void onShowPress(MotionEvent e) {
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public final boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
