/*
 * Focus listener that keeps the background drawable state of an MxEditText in step with its focus.
 */
package com.mx.braretro;

import android.graphics.drawable.Drawable;
import android.view.View;

final class MxEditFocusListener implements View.OnFocusChangeListener {

    private MxEditText editText;

    MxEditFocusListener(MxEditText edittext) {
        editText = edittext;
    }

    @Override
    public final void onFocusChange(View view, boolean flag) {
        Drawable drawable = editText.getBackground();

        if (drawable == null)
            return;

        // On gaining focus the background shows the focused state. On losing it, the drawable
        // returns to the view's current drawable state.
        if (flag)
            drawable.setState(MxEditText.FOCUSED_STATE_SET);
        else
            drawable.setState(editText.getDrawableState());
    }
}
