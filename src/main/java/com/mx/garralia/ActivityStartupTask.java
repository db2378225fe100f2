/*
 * When run, submits a VoteDialogTask, given this task and the activity's notify handler, to the
 * shared TaskExecutor.
 */
package com.mx.garralia;

import com.mx.braretro.TaskExecutor;

final class ActivityStartupTask implements Runnable {
	final MxBrowserActivity activity;

	ActivityStartupTask(MxBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		TaskExecutor.getInstance().execute(new VoteDialogTask(this, this.activity.getNotifyHandler()));
		
	}
}
