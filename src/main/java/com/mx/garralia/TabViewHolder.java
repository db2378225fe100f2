/*
 * Per-tab data for an AddonViewManager: URL, title and tab-view extension point, all null until
 * assigned.
 */
package com.mx.garralia;

import com.mx.garralia.addons.TabViewExPoint;

final class TabViewHolder {
	private AddonViewManager tab;
	String url;
	String title;
	TabViewExPoint viewPoint;

	TabViewHolder(AddonViewManager tab) {
		this.tab = tab;
		this.url = null;
		this.title = null;
		this.viewPoint = null;
	}
}
