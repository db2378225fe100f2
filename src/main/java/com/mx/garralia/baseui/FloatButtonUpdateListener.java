package com.mx.garralia.baseui;

import com.mx.braretro.MxCommandHandler;

/**
 * Runs the updated float toolbar button's command and records the click with category 3, as
 * FloatButtonClickListener does for a new button.
 */
final class FloatButtonUpdateListener extends FloatButtonClickListener {

	/**
	 * Adds no behaviour of its own; clicks run exactly as in FloatButtonClickListener.
	 */
	FloatButtonUpdateListener(FloatToolbar toolbar, MxCommandHandler handler, int commandId) {
		super(toolbar, handler, commandId);
	}
}
