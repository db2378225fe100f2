/*
 * Routes handler messages to the activity. One id finishes a view activation, ids carrying a flag
 * bit go to task-event handling, and everything else goes to the activity's general handler.
 */
package com.mx.braretro;

import android.os.Handler;
import android.os.Message;

final class MainHandler extends Handler {
    private MxActivity activity;

    MainHandler(MxActivity activity) {
        this.activity = null;
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Message 1002 completes activation: the current view gets afterActive first, then the
        // activity is told. With no current view nothing happens.
        if (msg.what == 1002) {
            ClientView activeView = this.activity.getViewManager()
                    .getCurrentView();
            if (activeView != null) {
                activeView.afterActive();
                this.activity.onClientViewActivised(activeView);
            }
        } else if ((msg.what & 8388608) == 8388608) {
            this.activity.handTaskExcuteEvent(msg.what, msg.arg1, msg.arg2,
                    msg.obj);
        } else {
            this.activity.handleMessage(msg);
        }
    }
}
