/*
 * Handler for UserGuideTipManager messages: MSG_DISMISS_SHORT shows the Toast carried in
 * message.obj, MSG_DISMISS_LONG calls dismissTip on the stored manager, and any other what is
 * ignored.
 */
package com.mx.garralia;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class ToastHandler extends Handler {

    private UserGuideTipManager tipManager;

    ToastHandler(UserGuideTipManager userGuideTipManager) {
        this.tipManager = userGuideTipManager;
    }

    @Override
    public final void handleMessage(Message message) {
        if (message.what == UserGuideTipManager.MSG_DISMISS_SHORT) {
            ((Toast) message.obj).show();
        } else if (message.what == UserGuideTipManager.MSG_DISMISS_LONG) {
            UserGuideTipManager.dismissTip(this.tipManager);
        }
    }
}
