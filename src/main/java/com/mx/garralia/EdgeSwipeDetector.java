/*
 * Turns a quick horizontal swipe on the browser view into a navigation command on the controller's
 * activity. handleTouch must see the whole DOWN, MOVE, UP sequence. DOWN records start position,
 * time and page scroll. MOVE drops the gesture on too much vertical drift or time. UP fires only
 * if the gesture is still valid, the view still allows gestures and the page did not scroll
 * sideways. Limits are physical distances turned into pixels from the screen dpi.
 */
package com.mx.garralia;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;

import com.mx.calnovan.ReflectionUtil;

public final class EdgeSwipeDetector {
	private float downX;
	private float downY;
	private float upX;
	private float downScrollX;
	private float upScrollX;
	private int scrollTolerance;
	private int horizontalThreshold;
	private int verticalUpThreshold;
	private int verticalDownThreshold;
	private int minTapInterval;
	private int gestureTimeout;
	private long lastDownTime;
	private int minSlop;
	private MainViewController gestureHandler;
	private boolean gestureValid;
	private boolean enabled;

	public EdgeSwipeDetector(MainViewController controller, Context context) {
		this.gestureHandler = controller;
		this.scrollTolerance = 5;
		this.minTapInterval = 500;
		this.gestureTimeout = 800;
		this.lastDownTime = -1L;
		this.gestureValid = true;
		this.enabled = false;

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float dpiX = metrics.xdpi;
		float dpiY = metrics.ydpi;

		float width = metrics.widthPixels;
		float height = metrics.heightPixels;
		Log.i("scroll","xdpi=" + dpiX + ",ydpi=" + dpiY + ",w=" + width + ",h=" + height);

		// dpi times inches gives pixels: at xdpi 160 the horizontal threshold is (int)(160 *
		// 0.788) = 126, which the floor below raises to 200; at ydpi 240 the vertical limits are
		// 141 up and 189 down.
		this.horizontalThreshold = (int)(dpiX * 0.788);
		this.verticalUpThreshold = (int)(dpiY * 0.591);
		this.verticalDownThreshold = (int)(dpiY * 0.788);
		this.minSlop = (int)(dpiX * 0.197);
		Log.i("scroll",  horizontalThreshold + "," + verticalUpThreshold + "," + verticalDownThreshold + "," + minSlop);
		if (horizontalThreshold < 200)
			horizontalThreshold = 200;
		if (verticalUpThreshold < 130)
			verticalUpThreshold = 130;
		if (verticalDownThreshold < 180)
			verticalDownThreshold = 180;
		Log.i("scroll", "checked:" + horizontalThreshold + "," + verticalUpThreshold + "," + verticalDownThreshold + "," + minSlop);

		this.enabled = AppConfig.sdkVersion < 8;
	}

	public final void handleTouch(MotionEvent event, MxBrowserClientView clientView) {
		// getPointerCount is only called when not enabled (SDK 8 and up); any count other than 1,
		// including -1 from a failed reflective call, invalidates the gesture.
		if (this.enabled || getPointerCount(event) == 1) {
			switch (event.getAction() & 0xFF) {
				case MotionEvent.ACTION_DOWN : {
					this.gestureValid = true;
					long downTime = event.getDownTime();
					// A DOWN within 500 ms of the previous one, as with downs at 1000 and 1300 ms,
					// invalidates this gesture. lastDownTime still moves on, and its initial -1
					// makes the first interval large.
					long interval = downTime - this.lastDownTime;
					if (interval < this.minTapInterval) {
						this.lastDownTime = downTime;
						this.gestureValid = false;
						return;
					}
					this.lastDownTime = downTime;
					clientView.setCanPerformGesture(true);
					this.downX = event.getRawX();
					this.downY = event.getRawY();
					this.downScrollX = clientView.getMxScrollX();
					break;
				}

				case MotionEvent.ACTION_UP : {
					if (!(this.gestureValid && clientView.canPerformGesture())) {
						break;
					}
					if (this.isTimedOut(event)) {
						break;
					}

					this.upX = event.getRawX();
					this.upScrollX = clientView.getMxScrollX();
					// The page's horizontal scroll must have moved by at most 5 px, so a drag that
					// scrolled the page does not navigate. Rightward travel of at least
					// horizontalThreshold sends 32784, logged as going back, and leftward travel
					// of that size sends 32785.
					if (Math.abs(downScrollX - upScrollX) <= scrollTolerance) {
						float xOffset = this.upX - this.downX;
						if (xOffset >= horizontalThreshold) {
							this.gestureHandler.activity.handleCommand(32784, clientView);
							Log.i("scroll","go back");
							return;
						}

						if (xOffset > -horizontalThreshold) {
							break;
						}
						this.gestureHandler.activity.handleCommand(32785, clientView);
						Log.i("scroll","go forward");
					}
					break;
				}

				case MotionEvent.ACTION_MOVE : {
					if (!this.gestureValid) {
						break;
					}
					if (this.isTimedOut(event)) {
						this.gestureValid = false;
						return;
					}
					float rawY = event.getRawY();
					float yOffset = downY - rawY;
					boolean invalidGesture = false;
					if (yOffset > 0.0F) {
						if (yOffset > verticalUpThreshold) {
							invalidGesture = true;
						}
						Log.i("scroll", "up y offset:" + yOffset + ",out:" + invalidGesture);
					} else {
						if ((-yOffset) > verticalDownThreshold) {
							invalidGesture = true;
						}
						Log.i("scroll", "down y offset:" + (-yOffset) + ",out:" + invalidGesture);
					}
					if (invalidGesture) {
						this.gestureValid = false;
					}

					break;
				}
			}
		} else {
			this.gestureValid = false;
		}
	}

	private boolean isTimedOut(MotionEvent event) {
		long eventTime = event.getEventTime();
		long interval = eventTime - this.lastDownTime;
		return interval > this.gestureTimeout;
	}

	private static int getPointerCount(MotionEvent event) {
		int pointerCount = -1;
		try {
			pointerCount = ((Integer) ReflectionUtil.invokeMethod(event, "getPointerCount", null, null)).intValue();
			return pointerCount;
		} catch (Exception e) {
			return pointerCount;
		}
	}
}
