/*
 * Fills a ContextMenuView from an XML menu resource. The parser is first advanced to the root
 * start tag, which must be menu. After that, each item start tag becomes one addItem call built
 * from its styled attributes, any other start tag is skipped up to its matching end tag, and
 * parsing stops at the menu end tag. XML and I/O errors are printed and swallowed, other
 * exceptions propagate, and the parser is closed either way.
 */
package com.mx.braretro;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

import com.mx.garralia.styleable.StyleableIds;

public class MxMenuInflater {

    private Context context;

    public MxMenuInflater(Context context) {
        this.context = context;
    }

    public final void inflate(int id, ContextMenuView contextmenuview) {
        XmlResourceParser xmlresourceparser = null;
        try {
            xmlresourceparser = context.getResources().getLayout(id);
            AttributeSet attributeset = Xml.asAttributeSet(xmlresourceparser);
            int eventType = xmlresourceparser.getEventType();
            int reachedEnd;
            do {
                // 2 is START_TAG. The first start tag must be menu, and the parser then moves one
                // event past it; if END_DOCUMENT (1) comes first, the next loop throws.
                if (eventType == 2) {
                    String tagName = xmlresourceparser.getName();
                    if (!tagName.equals("menu"))
                        throw new RuntimeException((new StringBuilder()).append("Expecting gesture_config, got ").append(tagName).toString());
                    eventType = xmlresourceparser.next();
                    break;
                }
                eventType = xmlresourceparser.next();
            } while (eventType != 1);
            String skippedTag = null;
            int skipping = 0;
            for (reachedEnd = 0; reachedEnd == 0;) {
                switch (eventType) {
                case 1: // '\001'
                    throw new RuntimeException("Unexpected end of document");

                case 2: // '\002'
                    if (skipping == 0) {
                        String startTag = xmlresourceparser.getName();
                        if (startTag.equals("item")) {
                            TypedArray typedarray = context.obtainStyledAttributes(attributeset, StyleableIds.styleableGroupFive);
                            String title = typedarray.getString(1);
                            // Attribute index 0 is the item id, which defaults to -1 when absent;
                            // 1 is the title and 2 is the icon.
                            int itemId = typedarray.getResourceId(0, -1);
                            Drawable drawable = typedarray.getDrawable(2);
                            contextmenuview.addItem(title, drawable, itemId);
                            typedarray.recycle();
                        } else {
                            // While skipping, nested start tags, items included, are ignored until
                            // an end tag with the same name as skippedTag arrives.
                            skippedTag = startTag;
                            skipping = 1;
                        }
                    }
                    break;

                case 3: // '\003'
                    String endTag = xmlresourceparser.getName();
                    // An end tag matching skippedTag ends skipping. Otherwise the else condition
                    // reduces to the tag being menu, which ends the loop, and item end tags need
                    // no action.
                    if (skipping != 0 && endTag.equals(skippedTag)) {
                        skipping = 0;
                        skippedTag = null;
                    } else if (!endTag.equals("item") && endTag.equals("menu"))
                        reachedEnd = 1;
                    break;
                }
                eventType = xmlresourceparser.next();
            }

        } catch (XmlPullParserException xmlpullparserexception) {
            xmlpullparserexception.printStackTrace();
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        } finally {
            if (xmlresourceparser != null)
                xmlresourceparser.close();
        }
    }
}
