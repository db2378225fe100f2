/*
 * Click listener used by MxToolBar.updateButton. It runs its command through the handler with a
 * null View and then records the button press in StatisticsManager.
 */
package com.mx.braretro;

import android.view.View;

import com.mx.garralia.statistics.StatisticsManager;

final class MxToolBarClickListener implements View.OnClickListener {

    private MxToolBar toolBar;

    private MxCommandHandler handler;

    private int commandId;

    MxToolBarClickListener(MxToolBar toolbar, MxCommandHandler commandhandler, int commandId) {
        toolBar = toolbar;
        handler = commandhandler;
        this.commandId = commandId;
    }

    @Override
    public final void onClick(View view) {
        // The handler's boolean result is ignored, and the press is recorded either way.
        handler.handleCommand(commandId, null);
        StatisticsManager.getInstance().recordUiButton(3, commandId);
    }
}
