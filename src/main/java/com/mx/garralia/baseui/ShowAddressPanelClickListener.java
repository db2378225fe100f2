/*
 * On a tap, shows the panel's delete button and turns the editor cursor on; opening a URL
 * suggestion turns the cursor off.
 */
package com.mx.garralia.baseui;

import android.view.View;

final class ShowAddressPanelClickListener implements View.OnClickListener {
	private AddressPanel addressPanel;

	ShowAddressPanelClickListener(AddressPanel panel) {
		addressPanel = panel;
	}

	@Override
	public final void onClick(View v) {
		// 显示删除按钮
		addressPanel.deleteButton.setVisibility(View.VISIBLE);
		addressPanel.setEditorCursor(true);
	}

}
