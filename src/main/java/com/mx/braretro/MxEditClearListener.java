/*
 * Click listener that empties the input field of the given MxEditText.
 */
package com.mx.braretro;

import android.view.View;

final class MxEditClearListener implements View.OnClickListener {

    private MxEditText editText;

    MxEditClearListener(MxEditText edittext) {
        editText = edittext;
    }

    @Override
    public final void onClick(View view) {
        // TextView treats null as empty text.
        editText.input.setText(null);
    }
}
