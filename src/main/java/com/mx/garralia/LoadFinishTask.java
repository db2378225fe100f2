/*
 * Runnable for a finished page load: sets the listener's busy flag to the inverse of isActive,
 * calls onLoadFinish, and refreshes the toolbar only for an active view.
 */
package com.mx.garralia;

final class LoadFinishTask implements Runnable {
		private MxBrowserClientView view;

		LoadFinishTask(MxBrowserClientView view) {
			this.view = view;
		}

		@Override
		public final void run() {
			TabEventListener2 listener = view.getClientViewListener();
			view.getUrl();
			listener.setBusy(!view.isActive());
			view.onLoadFinish();
			if (view.isActive()) {
				view.updateToolbarStatus();
			}
		}
	}
