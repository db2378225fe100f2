/*
 * Click listener that forwards a fixed command id to a command handler, together with a target
 * view chosen at construction.
 */
package com.mx.braretro;

import android.view.View;

final class CommandClickListener implements View.OnClickListener {
	private int command;
	private MxCommandHandler commandHandler;
	private int fallbackCommand;
	private View targetView;

	CommandClickListener(int command, MxCommandHandler hander, View target,
			int fallbackCommand) {
		this.command = command;
		this.commandHandler = hander;
		this.targetView = target;
		this.fallbackCommand = fallbackCommand;
	}

	@Override
	public final void onClick(View view) {
		// A command of 0 means unset, so the fallback id is sent instead. The handler always gets
		// the stored target, not the clicked view.
		if (this.command != 0) {
			this.commandHandler.handleCommand(this.command, this.targetView);
		} else {
			this.commandHandler.handleCommand(this.fallbackCommand,
					this.targetView);
		}
	}
}
