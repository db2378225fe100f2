/*
 * Fills the owning SpecialUaManager's specialSites from a parsed XML document. Only a root element
 * named special_ua_sites is read; any other root adds nothing. Each site_item element below the
 * root, at any depth and in document order, contributes the value of its first child node, which
 * for a text child is its text.
 */
package com.mx.garralia;

import android.util.Log;

import com.mx.braretro.resource.DocumentXmlHandler;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class SpecialUaSitesParser extends DocumentXmlHandler {

	private SpecialUaManager owner;
	private final String rootTag;
	private final String itemTag;

	SpecialUaSitesParser(SpecialUaManager owner) {
		this.owner = owner;
		this.rootTag = "special_ua_sites";
		this.itemTag = "site_item";
	}

	@Override
	public final void onDocumentParsed(Document xml) {
		Log.i(SpecialUaManager.TAG, "handleDocument doc = " + xml);
		Element root = xml.getDocumentElement();
		if (this.rootTag.equals(root.getNodeName())) {
			NodeList items = root.getElementsByTagName(this.itemTag);
			int resultCount = items.getLength();
			Log.i(SpecialUaManager.TAG, "item length = " + resultCount);
			for (int i = 0; i < resultCount; i++) {
				Element item = (Element) items.item(i);
				Log.i(SpecialUaManager.TAG, "getNodeValue = " + item.getFirstChild().getNodeValue());
				this.owner.specialSites.add(item.getFirstChild().getNodeValue());
			}
		}
	}
}
