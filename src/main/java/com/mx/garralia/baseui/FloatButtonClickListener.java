/*
 * Each toolbar button gets its own listener with a fixed command id. A click passes that id to the
 * shared handler with no source view, then logs it to the statistics singleton.
 */
package com.mx.garralia.baseui;

import android.view.View;

import com.mx.garralia.statistics.StatisticsManager;
import com.mx.braretro.MxCommandHandler;

/**
 * Runs the float toolbar button's command and records the click with category 3.
 */
class FloatButtonClickListener implements View.OnClickListener {
	private FloatToolbar toolbar;
	private MxCommandHandler handler;
	private int commandId;

	FloatButtonClickListener(FloatToolbar toolbar, MxCommandHandler handler, int commandId) {
		this.toolbar = toolbar;
		this.handler = handler;
		this.commandId = commandId;
	}

	@Override
	public final void onClick(View view) {
		handler.handleCommand(commandId, null);
		StatisticsManager.getInstance().recordUiButton(3, commandId);
	}
}
