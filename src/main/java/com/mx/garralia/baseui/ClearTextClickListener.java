/*
 * Empties the address editor when the clear button is tapped, by setting the inner TextView's text
 * to null.
 */
package com.mx.garralia.baseui;

import android.view.View;

final class ClearTextClickListener implements View.OnClickListener {
	private AddressPanel addressPanel;

	ClearTextClickListener(AddressPanel panel) {
		addressPanel = panel;
	}

	@Override
	public final void onClick(View v) {
		// 点击clear按钮时清空地址栏
		addressPanel.progressEditor.textView.setText(null);
	}

}
