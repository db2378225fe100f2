/*
 * Holds one addon record from the remote listing. The constructor copies an XML element's string
 * attributes into fields and parses support_from, support_sdk and vcode into ints. Other code
 * matches packageName and versionCode against installed addons, and builds download file names
 * from addonName and versionName.
 */
package com.mx.garralia.addons;

import org.w3c.dom.Element;

public final class AddonEntry {
	AddonEntry(Element element) {
		entryId = element.getAttribute("id");
		entryType = element.getAttribute("type");
		addonName = element.getAttribute("name");
		iconUrl = element.getAttribute("icon_url");
		detailUrl = element.getAttribute("detail_url");
		downloadUrl = element.getAttribute("download_url");
		shortDescription = element.getAttribute("short_description");
		appSize = element.getAttribute("app_size");
		authorName = element.getAttribute("author_name");
		// If a value here is not a decimal integer, Integer.valueOf throws NumberFormatException,
		// and the exception leaves the constructor uncaught.
		supportFrom = Integer.valueOf(element.getAttribute("support_from"));
		supportSdk = Integer.valueOf(element.getAttribute("support_sdk"));
		versionName = element.getAttribute("vname");
		versionCode = Integer.valueOf(element.getAttribute("vcode"));
		packageName = element.getAttribute("pkg");

	}

	private String entryId;
	private String entryType;
	public String iconUrl;
	public String addonName;
	public String detailUrl;
	public String downloadUrl;
	public String versionName;
	public int versionCode;
	public String shortDescription;
	public String appSize;
	public int supportSdk;
	public int supportFrom;
	private String authorName;
	public String packageName;
}
