/*
 * Reads the gesture definitions from the bundled gestureconfig XML and appends one ItemData per
 * item element to the caller's list, in document order and without clearing it. A first pass skips
 * to the root start tag and requires it to be gesture_config. A second pass walks the children
 * until the root's end tag, reading item attributes through a styled TypedArray. Any other element
 * is treated as a group whose nested start tags are skipped. Parse and read errors are printed,
 * and an opened parser is closed in every case, leaving whatever items were already added.
 */
package com.mx.garralia;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;

import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.styleable.StyleableIds;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class GestureInflater {
	private Context context;

	public GestureInflater(Context context) {
		this.context = context;
	}

	public final void loadGestures(List groups) {
		XmlResourceParser parser;

		parser = null;
		try {
			parser = context.getResources().getLayout(R.xml.gestureconfig);
			AttributeSet as = Xml.asAttributeSet(parser);
			int type = parser.getEventType();
			do {
				if (type == XmlResourceParser.START_TAG) {
					String name = parser.getName();
					if (!name.equals("gesture_config")) {
						throw new RuntimeException((new StringBuilder()).append("Expecting gesture_config, got ").append(name).toString());
					}
					// Advance past the root so the loop below starts on its first child.
					type = parser.next();
					break;
				}
				type = parser.next();
			} while (type != XmlResourceParser.END_DOCUMENT);

			// If the document has no start tag at all, type is END_DOCUMENT here and the loop
			// below throws at once.
			String thisGroup = null;
			boolean ingroup = false;
			boolean end = false;
			while (!end) {
				switch (type) {
				case XmlResourceParser.END_DOCUMENT:
					throw new RuntimeException("Unexpected end of document");
				case XmlResourceParser.START_TAG:
					// Inside a group, every nested start tag is ignored until the group's own end
					// tag.
					if (ingroup) {
						break;
					}

					String tagName = parser.getName();
					if (tagName.equals("item")) {
						TypedArray array = context.obtainStyledAttributes(as, StyleableIds.styleableGroupTwo);
						ItemData data = new ItemData();
						// Indexes 0 to 3 follow StyleableIds.styleableGroupTwo. A missing resource
						// id gives -1, and missing strokes give an empty summary.
						data.type = array.getResourceId(0, -1);
						data.title = array.getString(1);
						data.url = array.getString(2);
						String strokes = array.getString(3);
						data.summary = strokes == null ? "" : strokes.trim();
						String str = (new StringBuilder()).append("gesture id:").append(data.type).append("; name=").append(data.url).append("; title=").append(data.title).append("; strokes:").append(data.summary).toString();
						groups.add(data);
					} else {
						thisGroup = tagName;
						ingroup = true;
					}
					break;
				case XmlResourceParser.END_TAG:
					tagName = parser.getName();
					// A closing tag with the group's name ends the skip; the root's closing tag
					// ends parsing.
					if (ingroup && tagName.equals(thisGroup)) {
						thisGroup = null;
						ingroup = false;
					} else if (!tagName.equals("item") && tagName.equals("gesture_config")) {
						end = true;
					}
					break;
				default:
					break;

				}

				type = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (parser != null) {
				parser.close();
			}
		}

	}

}
