/*
 * Callback that reads XML from a pull parser positioned by the caller.
 */
package com.mx.braretro.resource;

import org.xmlpull.v1.XmlPullParser;

public abstract interface XmlHandler {
	public abstract void parse(XmlPullParser parser);
}
