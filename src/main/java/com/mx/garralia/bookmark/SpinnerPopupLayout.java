/*
 * Serves as the root layout of MxSpinner's popup. It closes the popup on back, on menu key-down,
 * and on touches outside its bounds, each time hiding the prompt label and showing the selected
 * label.
 */
package com.mx.garralia.bookmark;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

final class SpinnerPopupLayout extends FrameLayout
{
    private MxSpinner spinner;

    SpinnerPopupLayout(final MxSpinner spinner, final Context context)
    {
        super(context);
        this.spinner = spinner;
    }

    @Override
    public final boolean dispatchKeyEvent(final KeyEvent event)
    {
        boolean result;
        // Back is consumed on both down and up, so nothing behind the popup sees it while the
        // popup has focus.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            spinner.popup.dismiss();
            spinner.placeholderText.setVisibility(View.GONE);
            spinner.selectedText.setVisibility(View.VISIBLE);
            result = true;
        }
        else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == MotionEvent.ACTION_DOWN)
        {
            spinner.popup.dismiss();
            spinner.placeholderText.setVisibility(View.GONE);
            spinner.selectedText.setVisibility(View.VISIBLE);
            result = true;
        }
        else
            result = super.dispatchKeyEvent(event);

        return result;
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent event)
    {
        boolean result;
        final int x = (int) event.getX();
        final int y = (int) event.getY();

        // A down touch outside the layout's own bounds also closes the popup. Worked example: with
        // width 300, x of -5 or 300 dismisses and x of 299 does not. ACTION_OUTSIDE covers touches
        // outside the whole window.
        if (event.getAction() == MotionEvent.ACTION_DOWN && (x < 0 || x >= getWidth() || y < 0 || y >= getHeight()))
        {
            spinner.popup.dismiss();
            spinner.placeholderText.setVisibility(View.GONE);
            spinner.selectedText.setVisibility(View.VISIBLE);
            result = true;
        }
        else if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
        {
            spinner.popup.dismiss();
            spinner.placeholderText.setVisibility(View.GONE);
            spinner.selectedText.setVisibility(View.VISIBLE);
            result = true;
        }
        else
            result = super.onTouchEvent(event);

        return result;
    }
}
