/*
 * Handles a tap on an autocomplete suggestion. A suggestion with a URL is opened through the
 * panel's listener, with the cursor hidden and the keyboard dismissed; one without a URL just
 * fills the editor with its title.
 */
package com.mx.garralia.baseui;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.mx.garralia.AutoCompleteTextEditor;
import com.mx.garralia.SuggestionItem;

final class AutoCompleteItemClickListener implements AdapterView.OnItemClickListener {
	private AddressPanel addressPanel;
	private AutoCompleteTextEditor autoCompleteTextEditor;

	AutoCompleteItemClickListener(AddressPanel panel, AutoCompleteTextEditor autoCompleteTextEditor) {
		this.addressPanel = panel;
		this.autoCompleteTextEditor = autoCompleteTextEditor;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// ignore invalid positions
		if(position==-1){
			return;
		}
		
		// The position indexes the editor's own adapter, whose items must be SuggestionItem or
		// this cast throws.
		SuggestionItem si = (SuggestionItem) autoCompleteTextEditor.getAdapter().getItem(position);
		AddressPanelListener listener = addressPanel.getListener();

		if (!TextUtils.isEmpty(si.url)) {
			// With no listener set, a URL suggestion does nothing, and the editor and keyboard
			// stay as they are.
			if (listener != null) {
				addressPanel.setEditorCursor(false);
				listener.openUrl(si.url, false);
				addressPanel.hideKeyboard();
			}
		} else {
			autoCompleteTextEditor.setText(si.title);
			// moved the cursor to end of match string after changing the text
			// to title
			autoCompleteTextEditor.setSelection(si.title.length());
		}

	}

}
