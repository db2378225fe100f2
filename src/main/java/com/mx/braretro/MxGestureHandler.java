/*
 * Handler that turns queued messages into show-press, long-press and confirmed single-tap calls on
 * the owning GestureDetectorImpl.
 */
package com.mx.braretro;

import android.os.Handler;
import android.os.Message;

final class MxGestureHandler extends Handler {

    private GestureDetectorImpl owner;

    MxGestureHandler(GestureDetectorImpl gestureDetectorImpl) {
        // The no-argument Handler constructor binds to the calling thread's Looper, so this must
        // be created on a thread that has one.
        super();
        owner = gestureDetectorImpl;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            owner.listener.onShowPress(owner.currentDownEvent);
            break;
        case 2:
            GestureDetectorImpl.dispatchLongPress(owner);
            break;
        case 3:
            // A single tap is confirmed only when a double-tap listener exists and the finger is
            // no longer down; what values other than 1 to 3 throw.
            if (owner.doubleTapListener != null && !owner.stillDown) {
                owner.doubleTapListener
                        .onSingleTapConfirmed(owner.currentDownEvent);
            }
            break;
        default:
            throw new RuntimeException((new StringBuilder("Unknown message "))
                    .append(msg).toString());
        }
    }
}
