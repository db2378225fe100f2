/*
 * Turns the element a pull parser is on into either a stream of callbacks or a DOM tree. parse
 * hands each event inside that element to onEvent. buildDocument copies the element and everything
 * under it into a new Document, recursing once per nested start tag. Parse and I/O errors are
 * printed and not rethrown.
 */
package com.mx.braretro.resource;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class AbstractXmlHandler implements XmlHandler {

	protected AbstractXmlHandler() {
	}

	private static void parseChildren(final XmlPullParser p, final Document d,
			final Element e) {
		Element e2 = null;
		int i = 0;
		String s = null;
		// Depth of the element being filled; reading stops at its end tag or at the end of the
		// input.
		final int depth = p.getDepth();
		try {
			do {
				int nextEvent = p.next();
				// Since && binds tighter than ||, this means an end tag at or above the starting
				// depth, or the end of the document. For example, starting at depth 1, the root's
				// own end tag at depth 1 ends the loop.
				if (nextEvent == XmlPullParser.END_TAG
						&& p.getDepth() <= depth || nextEvent == XmlPullParser.END_DOCUMENT) {
					break;
				}
				s = p.getName();
				e2 = null;
				// Attributes are copied first, then the recursive call fills the child up to its
				// end tag, and only then is the child attached to its parent.
				if (nextEvent == XmlPullParser.START_TAG) {
					e2 = d.createElement(s);
					i = 0;
					while (true) {
						if (i >= p.getAttributeCount()) {
							AbstractXmlHandler.parseChildren(p, d, e2);
							e.appendChild(e2);
							break;
						}
						e2.setAttribute(p.getAttributeName(i),
								p.getAttributeValue(i));
						i++;
					}
				} else if (nextEvent == XmlPullParser.TEXT) {
					// Text becomes a text node, and other event types are skipped.
					e.appendChild(d.createTextNode(p.getText()));
				}
			} while (true);
		} catch (XmlPullParserException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * The parser must sit on a start tag, whose name becomes the root element's name.
	 */
	public static Document buildDocument(final XmlPullParser parser) {
		final Document doc = AbstractXmlHandler.newDocument();
		final Element eRoot = doc.createElement(parser.getName());
		doc.appendChild(eRoot);
		AbstractXmlHandler.parseChildren(parser, doc, eRoot);
		return doc;
	}

	public abstract void onEvent(XmlPullParser parser, int eventType);

	@Override
	public void parse(final XmlPullParser p) {
		// Events are passed on while the depth stays at least the starting depth. The start
		// element's end tag still has that depth and is delivered, and the event after it stops
		// the loop.
		final int depth = p.getDepth();
		try {
			for (int nextEvent = p.next(); p.getDepth() >= depth
					&& nextEvent != XmlPullParser.END_DOCUMENT; nextEvent = p.next()) {
				this.onEvent(p, nextEvent);
			}
		} catch (XmlPullParserException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Returns null if no DocumentBuilder can be configured.
	 */
	private static Document newDocument() {
		Document doc = null;
		try {
			final DocumentBuilder db = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();
			doc = db.newDocument();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}
}
