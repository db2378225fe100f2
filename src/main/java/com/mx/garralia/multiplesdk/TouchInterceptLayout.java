/*
 * Frame layout that hands every touch event to the given content view and always reports it as
 * consumed.
 */
package com.mx.garralia.multiplesdk;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

final class TouchInterceptLayout extends FrameLayout {
    private MxWebClientViewV8 webClientView;
    private View contentView;

    TouchInterceptLayout(final MxWebClientViewV8 webClientView, final Context context, final View contentView) {
        super(context);
        this.webClientView = webClientView;
        this.contentView = contentView;
    }

    @Override
    public final boolean dispatchTouchEvent(final MotionEvent motionEvent) {
        // The content view's own return value is ignored, and the layout's children never get the
        // event through the usual dispatch.
        this.contentView.dispatchTouchEvent(motionEvent);
        return true;
    }
}
