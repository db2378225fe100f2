package com.mx.braretro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Frame layout whose touch handler, when set, sees every touch first and may consume it.
 */
public class MxFrameLayout extends FrameLayout {

    protected TouchEventHandler touchHandler = null;

    public MxFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MxFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MxFrameLayout(Context context) {
        super(context);
    }

    public final void setTouchEventHandler(TouchEventHandler handler) {
        touchHandler = handler;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A handler returning true consumes the touch, so children never see it.
        if (touchHandler != null && touchHandler.onTouch(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Hands the touch to the children as the frame layout would, past the touch handler.
     */
    public final boolean processTouchEvent(MotionEvent ev) {
        // Skips touchHandler, so a handler can forward a touch from its onTouch without calling
        // itself again.
        return super.dispatchTouchEvent(ev);
    }
}
