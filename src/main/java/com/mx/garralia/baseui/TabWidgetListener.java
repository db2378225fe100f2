package com.mx.garralia.baseui;

/**
 * Told when a tab of the strip is tapped or long-pressed.
 */
interface TabWidgetListener {
	/**
	 * Indexes are child positions on the strip, counted from zero.
	 */
	void onTabClicked(int tabIndex);

	void onTabLongClicked(int tabIndex);
}
