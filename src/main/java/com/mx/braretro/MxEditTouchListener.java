/*
 * Touch listener that switches the background of an MxEditText between pressed and focused states
 * during a touch.
 */
package com.mx.braretro;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

final class MxEditTouchListener implements View.OnTouchListener {

    private MxEditText editText;

    MxEditTouchListener(MxEditText edittext) {
        editText = edittext;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent) {
        Drawable drawable = editText.getBackground();
        if (drawable == null)
            return false;
        // Action 0 is ACTION_DOWN and 1 is ACTION_UP; other actions leave the drawable state
        // unchanged.
        if (motionevent.getAction() == 0)
            drawable.setState(MxEditText.PRESSED_FOCUSED_SELECTED_STATE_SET);
        if (motionevent.getAction() == 1)
            drawable.setState(MxEditText.FOCUSED_STATE_SET);
        // Returning false lets the view handle the touch as usual.
        return false;
    }
}
