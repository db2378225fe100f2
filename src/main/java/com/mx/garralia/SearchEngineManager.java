/*
 * Singleton holding the search engines parsed from an XML menu resource and the URL template of
 * the selected engine. load must run first: it fills engines, adds each to the given context menu
 * and keeps the Context that selectEngine and getSelectedIcon read preferences through. The choice
 * is stored as the engine's URL template under a key containing the system language, so each
 * language keeps its own; restoreSelection or selectEngine sets urlTemplate, which buildSearchUrl
 * fills.
 */
package com.mx.garralia;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;

import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.styleable.StyleableIds;
import com.mx.braretro.ContextMenuView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public final class SearchEngineManager {
    private static SearchEngineManager instance = null;
    /**
     * Recomputed on every getInstance call, so a system language change switches to that
     * language's saved engine.
     */
    private static String searchEnginePrefKey = "";
    private Context context = null;
    /**
     * Filled only by load; each load call appends, so loading twice lists every engine twice.
     */
    private ArrayList engines = new ArrayList();
    public String urlTemplate;
    private final String menuTag = "menu";
    private final String itemTag = "item";

    private SearchEngineManager() {
        searchEnginePrefKey = "search_engine_type_2_" + AppConfig.getSystemLanguage();
    }

    public static SearchEngineManager getInstance() {
        if (instance == null) {
            instance = new SearchEngineManager();
        }
        searchEnginePrefKey = "search_engine_type_2_" + AppConfig.getSystemLanguage();
        return instance;
    }

    public final ArrayList getEngines() {
        return this.engines;
    }

    public final void load(Context context, ContextMenuView menuView) {
        this.context = context;
        XmlResourceParser parser = null;
        try {
            parser = this.context.getResources().getLayout(R.xml.browser_contextmenu_searchengine);
            AttributeSet set = Xml.asAttributeSet(parser);
            int eventType = parser.getEventType();
            // Skip to the root element, which has to be a menu
            do {
                // 2 is START_TAG and 1 END_DOCUMENT; a document with no start tag leaves eventType
                // at 1, which the loop below rejects as an unexpected end.
                if (eventType == 2) {
                    String name = parser.getName();
                    if (!name.equals("menu")) {
                        throw new RuntimeException("Expecting gesture_config, got " + name);
                    }
                    eventType = parser.next();
                    break;
                }
                eventType = parser.next();
            } while (eventType != 1);
            String skippedTag = null;
            boolean skipping = false;
            boolean done = false;
            // Walks the rest of the document until the closing menu tag; 3 is END_TAG.
            while (!done) {
                switch (eventType) {
                    case 1:
                        throw new RuntimeException("Unexpected end of document");
                    case 2:
                        if (!skipping) {
                            String name = parser.getName();
                            if (name.equals("item")) {
                                // Attribute indexes follow the styleable group: 0 is the type
                                // resource id (default -1), 1 the title, 2 the icon, 3 the URL
                                // template.
                                TypedArray array = this.context.obtainStyledAttributes(set, StyleableIds.styleableGroupSeven);
                                SuggestionItem2 item = new SuggestionItem2(this);
                                item.type = array.getResourceId(0, -1);
                                item.title = array.getString(1);
                                item.icon = array.getDrawable(2);
                                item.url = array.getString(3);
                                this.engines.add(item);
                                menuView.addItem(item.title, item.icon, item.type);
                                // Recycling hands the TypedArray back to the framework, so it must
                                // not be read after this line.
                                array.recycle();
                                break;
                            }
                            // Unknown elements are skipped up to their end tag
                            skippedTag = name;
                            skipping = true;
                        }
                        break;
                    case 3: {
                        String name = parser.getName();
                        if (skipping && name.equals(skippedTag)) {
                            skippedTag = null;
                            skipping = false;
                            break;
                        }
                        // Only a closing menu ends the walk; closing item tags and other end tags
                        // pass through.
                        if (!name.equals("item") && name.equals("menu")) {
                            done = true;
                        }
                        break;
                    }
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            // Parse and read errors are only printed, leaving whatever engines were added before
            // the failure; the parser is closed either way.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
    }

    /**
     * Finds the first engine whose type equals id, commits its URL template under the language key
     * and its list position, and returns its icon. No match returns null and leaves urlTemplate
     * and preferences unchanged.
     */
    public final Drawable selectEngine(int id) {
        Drawable icon = null;
        int i = 0;
        while (true) {
            if (i >= this.engines.size()) {
                break;
            } else if (id == ((SuggestionItem2) this.engines.get(i)).type) {
                this.urlTemplate = ((SuggestionItem2) this.engines.get(i)).url;
                PreferenceManager.getDefaultSharedPreferences(this.context).edit().putString(searchEnginePrefKey, this.urlTemplate).commit();
                PreferenceManager.getDefaultSharedPreferences(this.context).edit().putInt("search_engine_item_position", i).commit();
                icon = ((SuggestionItem2) this.engines.get(i)).icon;
                break;
            } else {
                i++;
            }
        }
        return icon;
    }

    public final String buildSearchUrl(String encodedArgs) {
        // null becomes an empty query; the text is form-encoded as UTF-8 and replaces every %s in
        // the template, e.g. a b&c becomes a+b%26c. urlTemplate must already be set by
        // restoreSelection or selectEngine.
        String encoded = encodedArgs == null ? "" : encodedArgs;
        try {
            encoded = URLEncoder.encode(encoded, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("BrowserSettings", "URLEncoder.encode Exception");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.urlTemplate.replace("%s", encoded);
    }

    public final void restoreSelection(Context context) {
        // Falls back to the default search engine string resource when nothing is stored under the
        // current language key.
        this.urlTemplate = PreferenceManager.getDefaultSharedPreferences(context).getString(searchEnginePrefKey, context.getResources().getString(R.string.pref_search_engine_default));
    }

    /**
     * Compares the stored template with each engine's url and returns the first matching icon, or
     * null when the stored template belongs to no loaded engine.
     */
    public final Drawable getSelectedIcon() {
        String urlTmp = PreferenceManager.getDefaultSharedPreferences(this.context).getString(searchEnginePrefKey, this.context.getResources().getString(R.string.pref_search_engine_default));
        for (int i = 0; i < this.engines.size(); i++) {
            if (urlTmp.equals(((SuggestionItem2) this.engines.get(i)).url)) {
                return ((SuggestionItem2) this.engines.get(i)).icon;
            }
        }
        return null;
    }
}
