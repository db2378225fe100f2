/*
 * Every way out of the switcher goes through hideWindows. Removal is a two-step gesture: the
 * intercept marks a qualifying swipe, and onTouchEvent acts on it at ACTION_UP.
 */
package com.mx.garralia.baseui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Gallery;

import com.mx.garralia.free.mx200000008316.R;

/**
 * Root of the window switcher popup: back closes the switcher, a touch outside closes it, and an
 * upward swipe on the gallery closes the window in the middle.
 */
final class MultiWindowContainer extends FrameLayout {
	private MultiWindows windows;
	private float downX;
	private float downY;
	private boolean removing;
	private int swipeDistance;

	MultiWindowContainer(MultiWindows windows, Context context) {
		super(context);
		this.windows = windows;
		// Four times the touch slop: with a slop of 16 px, a swipe must travel more than 64 px
		// upwards.
		swipeDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is consumed on both down and up but acts only on up, so one press closes the
		// switcher once.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				windows.hideWindows();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			removing = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// For example, dy = -100 and dx = 30 with a 64 px distance: 100 > 64 and 100 > 60, so
			// the gesture is taken from the gallery.
			float dx = event.getX() - downX;
			float dy = event.getY() - downY;
			// Mostly vertical and upward: the swipe takes the window away.
			if (-dy > swipeDistance && Math.abs(dy) > 2 * Math.abs(dx)) {
				removing = true;
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		// Closes on a touch outside the popup, either reported as ACTION_OUTSIDE or as a down
		// outside the view's own bounds.
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE
				|| (event.getAction() == MotionEvent.ACTION_DOWN && (x < 0 || x >= getWidth() || y < 0 || y >= getHeight()))) {
			windows.hideWindows();
			return true;
		}
		// After an intercepted swipe, every event is consumed until up or cancel. Cancel drops the
		// gesture without removing anything.
		if (removing) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				removing = false;
				Gallery gallery = (Gallery) findViewById(R.id.gallery);
				int index = gallery.getSelectedItemPosition();
				// The gallery reports -1 when nothing is selected, such as when it is empty, so
				// nothing is removed then.
				if (index >= 0) {
					windows.removeWindow(index);
				}
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				removing = false;
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
