/*
 * Handles the Copy button in the selection popup: it clears the owner's selecting flag, marks it
 * idle, copies the selection, then ends it.
 */
package com.mx.garralia.selection;

import android.view.View;

final class CopyClickListener implements View.OnClickListener {
	private SelectionPopupBase owner;
	
	CopyClickListener(SelectionPopupBase owner) {
		this.owner = owner;
	}
	
	public final void onClick(View v) {
		owner.selecting = false;
		owner.idle = true;
		// The copy runs before endSelection calls finishSelection and dismisses the popup.
		owner.copySelection();
		owner.endSelection();
	}	
}
