package com.mx.braretro;

import android.graphics.drawable.Drawable;

/**
 * Menu surface that can be shown at the bottom, closed and cleared, and can have items added or
 * updated by id.
 */
public abstract interface MxMenuContainer {

    public abstract void close();

    public abstract boolean isShowing();

    public abstract MxMenuItem addItem(CharSequence charsequence,
            Drawable drawable, int id);

    public abstract void updateItem(int id, int newCommandId, int iconResId,
            CharSequence title);

    public abstract void addItem(MxMenuItem item);

    public abstract void showAtBottom();

    public abstract void clear();
}
