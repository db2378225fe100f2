/*
 * Mutable holder for one quick-dial entry: title, URL and icon URL, empty by default, plus two
 * minimum-version fields.
 */
package com.mx.garralia.navigation;

public final class NavItem
{

	public String title;
	public String url;
	public String iconUrl;
	int supportFrom;
	int supportSdk;

	public NavItem()
	{
		title = "";
		url = "";
		iconUrl = "";
	}
}
