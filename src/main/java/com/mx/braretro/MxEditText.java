/*
 * Builds a horizontal row, centred vertically: a single-line EditText and, after it, an
 * ImageButton with the delete drawable. Both constructors run init, and the focus, touch and click
 * listeners each receive this layout rather than the inner field.
 */
package com.mx.braretro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.garralia.free.mx200000008316.R;

/**
 * Input field with a clear button. The frame carries the background, which follows the focus and
 * touches of the inner field.
 */
public class MxEditText extends LinearLayout {

    /**
     * Package-visible copies of LinearLayout's protected drawable state sets, readable by the
     * other classes of this package.
     */
    static final int[] FOCUSED_STATE_SET = LinearLayout.FOCUSED_STATE_SET;

    static final int[] PRESSED_FOCUSED_SELECTED_STATE_SET = LinearLayout.PRESSED_FOCUSED_SELECTED_STATE_SET;

    EditText input;

    public MxEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MxEditText(Context context) {
        super(context);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        input = new EditText(getContext());
        // A null background removes the field's own border, so only the layout's background shows
        // around it.
        input.setBackgroundDrawable(null);
        input.setSingleLine(true);
        input.setOnFocusChangeListener(new MxEditFocusListener(this));
        input.setOnTouchListener(new MxEditTouchListener(this));
        // Zero width with weight 1 gives the field all the width the clear button leaves.
        addView(input, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
        ImageButton clearButton = new ImageButton(getContext());
        clearButton.setBackgroundResource(R.drawable.search_back_delete);
        clearButton.setOnClickListener(new MxEditClearListener(this));
        addView(clearButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public final TextView getTextView() {
        return input;
    }
}
