/*
 * Runnable that passes a stored progress value to the listener's tab state, together with whether
 * the view is inactive.
 */
package com.mx.garralia;

final class ProgressTask implements Runnable {
	private MxBrowserClientView view;

	private int progress;

	ProgressTask(MxBrowserClientView view, int progress) {
		this.view = view;
		this.progress = progress;
	}

	@Override
	public final void run() {
		view.getClientViewListener().setTabState(this.progress,!view.isActive());
	}
}
