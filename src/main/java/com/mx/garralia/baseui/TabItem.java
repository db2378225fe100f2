package com.mx.garralia.baseui;

/**
 * One tab of the strip: its panel and title.
 */
final class TabItem {
	/**
	 * Both fields are final, so a tab's panel and title never change.
	 */
	final TabPanel panel;
	final String title;

	TabItem(TabPanel panel, String title) {
		this.panel = panel;
		this.title = title;
	}
}
