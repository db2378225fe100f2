package com.mx.braretro;

import android.view.View;

/**
 * Callback for numeric commands; the toolbar click listeners pass a null View.
 */
public interface MxCommandHandler {

    boolean handleCommand(int commandId, View view);
}
