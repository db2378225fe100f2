/*
 * Handler that builds the current element into a whole DOM Document and passes it to
 * onDocumentParsed instead of delivering per-event callbacks, which it leaves empty.
 */
package com.mx.braretro.resource;

import org.w3c.dom.Document;
import org.xmlpull.v1.XmlPullParser;

public abstract class DocumentXmlHandler extends AbstractXmlHandler {

	protected DocumentXmlHandler() {
	}

	public abstract void onDocumentParsed(Document d);

	@Override
	public final void parse(final XmlPullParser parser) {
		this.onDocumentParsed(AbstractXmlHandler.buildDocument(parser));
	}

	@Override
	public final void onEvent(XmlPullParser parser, int eventType) {

	}

}
