/*
 * Parses a UTF-8 stream with the platform pull parser and gives the parser to its handler once the
 * first element is reached.
 */
package com.mx.braretro.resource;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlReader {
	private XmlHandler handler;
	private static XmlReader instance = null;

	public XmlReader() {
		this.handler = null;
	}

	public XmlReader(XmlHandler handler) {
		this.handler = null;
		this.handler = handler;
	}

	public final void parse(InputStream input) throws IOException,
	XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		int i = 0;
		parser.setInput(input, "utf-8");
		i = parser.getEventType();
		int j;
		while (true) {
			// Events 2 and 1 are XmlPullParser's START_TAG and END_DOCUMENT. The handler gets the
			// parser at the first start tag, or at the end of input with no elements, and without
			// a handler parsing stops there.
			if ((i == 2) || (i == 1)) {
				parser.getName();
				if (this.handler == null) {
					return;
				}
				this.handler.parse(parser);
				return;
			}
			j = parser.next();
			i = j;
		}		
	}


}
