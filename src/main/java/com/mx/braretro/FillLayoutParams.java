/*
 * One shared FrameLayout params object that makes a child fill its parent both ways.
 */
package com.mx.braretro;

import android.widget.FrameLayout;

public final class FillLayoutParams {
	public static final FrameLayout.LayoutParams FILL_PARAMS = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
	
}
