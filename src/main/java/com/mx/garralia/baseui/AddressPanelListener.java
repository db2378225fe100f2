package com.mx.garralia.baseui;

import android.text.Editable;

/**
 * Implemented by the main window: receives what the address bar and the selection tools ask for.
 */
public interface AddressPanelListener {

	/**
	 * Called after every edit of the address text.
	 */
	public void onAddressTextChanged(Editable text);

	/**
	 * Loads what the user typed: an address, or words that go to the selected search engine.
	 */
	public void loadUrl(String input, boolean newTab);

	/**
	 * Opens a known URL, such as a picked suggestion.
	 */
	public void openUrl(String url, boolean newTab);

	/**
	 * Searches the given text with the selected search engine.
	 */
	public void onSearch(String text, boolean newTab);
}
