package com.mx.braretro;

import android.view.MotionEvent;

//intercepting touch event
public class TouchEventHandler {
	/**
	 * receives the touch event,return true if the handler has processed the event
	 */
	public boolean onTouch(MotionEvent event) {
		// The default handles nothing, so the event keeps its normal route.
		return false;
	};
}
