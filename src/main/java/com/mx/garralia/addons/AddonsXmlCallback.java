/*
 * Receives the parsed addons document and appends one AddonEntry per addon element to the client
 * view's installedEntries. A root element not named addons adds nothing. The list is never cleared
 * here, so parsing twice appends the same entries again.
 */
package com.mx.garralia.addons;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.mx.braretro.resource.DocumentXmlHandler;

final class AddonsXmlCallback extends DocumentXmlHandler {

    AddonsXmlCallback(MxExistsAddonsClientView mxexistsaddonsclientview) 
    {
        clientView = mxexistsaddonsclientview;
    }

    public final void onDocumentParsed(Document document) 
    {
        Element element = document.getDocumentElement();
        if("addons".equals(element.getNodeName())){
        	// getElementsByTagName matches addon elements at any depth, not only direct children.
        	NodeList addonList = element.getElementsByTagName("addon");
        	int addon_count = addonList.getLength();
        	if(addon_count > 0){
        		for(int i = 0; i < addon_count; ++i){
        			Element addonElement = (Element)addonList.item(i);
        			AddonEntry entry = new AddonEntry(addonElement);
        			clientView.installedEntries.add(entry);
        		}
        	}
        }
    }

    private MxExistsAddonsClientView clientView;
}
