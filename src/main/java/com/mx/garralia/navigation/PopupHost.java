/*
 * Exposes a popup window and accepts a position index for it.
 */
package com.mx.garralia.navigation;

import android.widget.PopupWindow;

public interface PopupHost {
    PopupWindow getPopupWindow();
    void setPosition(int position);
}
