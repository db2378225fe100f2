/*
 * Handles the Search button: it resets the owner's flags, copies and ends the selection, then
 * passes the selected text to the controller's onSearch.
 */
package com.mx.garralia.selection;

import android.view.View;

import com.mx.garralia.SearchEngineManager;

final class SearchClickListener implements android.view.View.OnClickListener {
	private SelectionPopupBase owner;
	SearchClickListener(SelectionPopupBase owner) {
		this.owner = owner;
	}

	public final void onClick(View v) {
		owner.selecting = false;
		owner.idle = true;
		owner.copySelection();
		owner.endSelection();
		
		// Read after endSelection, so it is whatever the WebView's selection holds at that point.
		String selected = owner.getSelectedText();
		SearchEngineManager.getInstance().buildSearchUrl(selected);
		owner.controller.onSearch(selected, true);
	}
}
