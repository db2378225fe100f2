/*
 * Gesture view for the main view controller. It paints the controller's bounds drawable over
 * itself and forwards touches to an edge-swipe detector while the cover layer is on.
 */
package com.mx.garralia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

final class GestureView extends MxGestureView {
    private MainViewController owner;
    private EdgeSwipeDetector gestureHelper;

    GestureView(MainViewController mainviewcontroller, Context context) {
        super(context);
        owner = mainviewcontroller;
        gestureHelper = new EdgeSwipeDetector(owner, owner.activity);
    }

    /**
     * The drawable is resized to the current drawing rect on every draw, so it follows any change
     * in size.
     */
    public final void draw(Canvas canvas) {
        super.draw(canvas);
        if (owner.bounds != null) {
            Rect rect = new Rect();
            getDrawingRect(rect);
            owner.bounds.setBounds(rect);
            owner.bounds.draw(canvas);
        }
    }

    public final boolean dispatchTouchEvent(MotionEvent motionevent) {
        // The copy is taken before super.dispatchTouchEvent runs, and it is what the detector
        // receives. The detector sees touches only when the current view is a client view.
        MotionEvent e = MotionEvent.obtain(motionevent);
        boolean result = super.dispatchTouchEvent(motionevent);
        BrowserTab tab = (BrowserTab) owner.activity.getViewManager().getCurrentView();
        if (owner.coverEnabled && tab instanceof MxBrowserClientView) {
            gestureHelper.handleTouch(e, (MxBrowserClientView) tab);
        }
        return result;
    }
}
