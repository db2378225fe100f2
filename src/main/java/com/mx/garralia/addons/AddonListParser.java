/*
 * Turns a parsed add-on catalog document into list entries. This only happens when the root
 * element is <addons>. It reports 80% progress, then builds an AddonEntry from each <addon>
 * element and passes each to the list view, with progress scaled into 80 to 100. It also collects
 * icon URLs that are not yet cached. At the end it signals that loading is done and starts loading
 * those icons.
 */
package com.mx.garralia.addons;

import java.util.ArrayList;

import com.mx.braretro.resource.DocumentXmlHandler;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class AddonListParser extends DocumentXmlHandler {
	private MxAddonsListClientView listView;

	AddonListParser(MxAddonsListClientView view) {
		listView = view;
	}

	public final void onDocumentParsed(Document doc) {
		Element root = doc.getDocumentElement();
		if ("addons".equals(root.getNodeName())) {
			listView.notifyUpdateProgress(80);
			
			NodeList nodes = root.getElementsByTagName("addon");
			int count = nodes.getLength();
			// With no <addon> elements, neither the finish notice nor icon loading happens.
			if (count > 0) {
				ArrayList stringList = new ArrayList();
				for (int i = 0; i < count; i++) {
					Element node = (Element) nodes.item(i);
					AddonEntry item = new AddonEntry(node);
					// Integer math, multiplied before dividing. With 4 entries, the first gives
					// 80+20*1/4=85 and the last gives 100.
					MxAddonsListClientView.onFoundProduct(listView, item, 80 + 20 * (i + 1) / count);
					if ((item.iconUrl != null) && (!"".equals(item.iconUrl))) {
						if (!listView.adapter.iconCache.containsKey(item.iconUrl))
							stringList.add(item.iconUrl);
					}
				}
				listView.notifyLoadFinish();
				MxAddonsListClientView.loadIcons(listView, stringList);
			}
		}
	}
}
