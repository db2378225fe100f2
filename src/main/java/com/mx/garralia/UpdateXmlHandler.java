/*
 * Handles the start tags of an update feed read by an XmlPullParser and turns each recognised
 * section into actions. resource entries download changed or missing files, configuration entries
 * write preference strings, and version compares the offered build with AppConfig.versionCode and
 * announces the result. notification entries fetch a text and schedule it for display. Version
 * bookkeeping goes through ResourceManager, and announcements go out as broadcasts or alarms
 * through MxBroadcastManager.
 */
package com.mx.garralia;

import android.content.Intent;
import android.text.TextUtils;

import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.util.HttpClient2;
import com.mx.braretro.MxBroadcastManager;
import com.mx.braretro.resource.AbstractXmlHandler;

import java.io.File;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;

final class UpdateXmlHandler extends AbstractXmlHandler {

    private ResourceManager owner;

    UpdateXmlHandler(ResourceManager resourceManager) {
        this.owner = resourceManager;
    }

    @Override
    public final void onEvent(XmlPullParser xmlPullParser, int event) {
        // 2 is XmlPullParser.START_TAG; other events and unrecognised tag names are ignored.
        if (event == 2) {
            String name = xmlPullParser.getName();
            if (name.equals("resource")) {
                NodeList childNodes = buildDocument(xmlPullParser).getDocumentElement().getChildNodes();
                for (int i = 0; i < childNodes.getLength(); i++) {
                    Node item = childNodes.item(i);
                    // 1 is Node.ELEMENT_NODE, so text and whitespace between entries are skipped.
                    if (item.getNodeType() == 1) {
                        Element element = (Element) item;
                        String attribute = element.getAttribute("name");
                        String attribute2 = element.getAttribute("version");
                        String attribute3 = element.getAttribute("url");
                        new StringBuilder("resourceKey: ").append(attribute).append("  version: ").append(attribute2);
                        // A missing version attribute reads as an empty string and makes parseInt
                        // throw NumberFormatException, which propagates out of onEvent.
                        int parseInt = Integer.parseInt(attribute2);
                        String localPath = ResourceManager.saveResourcePath(attribute, attribute3);
                        // A download happens when the version is newer than the stored one or the
                        // local file is gone, e.g. stored 3 and feed 3 still downloads a deleted
                        // file; the version is saved only after downloadResource returns.
                        if (ResourceManager.isNewerVersion(attribute, parseInt) || !new File(localPath).exists()) {
                            ResourceManager.downloadResource(attribute, attribute3, localPath);
                            ResourceManager.saveVersion(attribute, parseInt);
                        }
                    }
                }
            } else if (name.equals("configuration")) {
                parseConfiguration(xmlPullParser);
            } else if (name.equals("version")) {
                parseVersion(xmlPullParser);
            } else if (name.equals("notification")) {
                parseNotification(xmlPullParser);
            }
        }
    }

    private void parseVersion(XmlPullParser xmlPullParser) {
        NodeList childNodes = buildDocument(xmlPullParser).getDocumentElement().getChildNodes();
        String autoUpdate = null;
        String newVersion = null;
        String downloadUrl = null;
        String changelogUrl = null;
        // Later elements with the same name overwrite earlier values; an absent attribute reads as
        // an empty string.
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node item = childNodes.item(i);
            new StringBuilder("node=").append(item.getNodeType());
            if (item.getNodeType() == 1) {
                Element element = (Element) item;
                String attribute = element.getAttribute("name");
                if (attribute.equals("message")) {
                    changelogUrl = element.getAttribute("url");
                }
                if (attribute.equals("browser")) {
                    downloadUrl = element.getAttribute("url").trim();
                    newVersion = element.getAttribute("version");
                    autoUpdate = element.getAttribute("autoupdate");
                }
            }
        }
        // Without a browser element newVersion stays null and parseInt throws
        // NumberFormatException before any preference is written.
        int parseInt = Integer.parseInt(newVersion);
        BrowserPreferences.getInstance().putInt("new_version", parseInt);
        BrowserPreferences.getInstance().putString("new_version_url", downloadUrl);
        // The changelog is fetched and stored on this thread before the update decision, whether
        // or not an update is offered.
        String changelog = HttpClient2.fetchString(changelogUrl);
        BrowserPreferences.getInstance().putString("new_version_changelog", changelog);
        int localVersion = AppConfig.revision;
        BrowserPreferences preferences = BrowserPreferences.getInstance();
        BrowserPreferences.getInstance();
        new StringBuilder("version=").append(newVersion).append(",localVersion=").append(localVersion).append(",update=").append(preferences.getBoolean("browser_update_check", BrowserPreferences.getInstance().defaultUpdateCheck));
        Intent intent = new Intent("com.mx.garralia.VERSION_UPDATE");
        intent.putExtra("new_version_url", downloadUrl);
        // Example: versionCode 100 and feed version 101 with forceUpdate off broadcasts
        // has_new_version true without a changelog extra; feed version 100 broadcasts false
        // instead.
        if (parseInt > AppConfig.versionCode) {
            intent.putExtra("has_new_version", true);
            // Forced path: only when the update-check preference is on and autoupdate is not the
            // literal false is the intent, now carrying the changelog, posted to the main looper
            // as message 100 five seconds later.
            if (this.owner.forceUpdate) {
                BrowserPreferences updatePreferences = BrowserPreferences.getInstance();
                BrowserPreferences.getInstance();
                if (updatePreferences.getBoolean("browser_update_check", BrowserPreferences.getInstance().defaultUpdateCheck) && (autoUpdate == null || !autoUpdate.equals("false"))) {
                    intent.putExtra("changelog", changelog);
                    IntentDispatchHandler handler = new IntentDispatchHandler(this, this.owner.context.getMainLooper(), intent);
                    handler.sendMessageDelayed(handler.obtainMessage(100), 5000);
                    return;
                }
            }
            // Reached with forceUpdate set only when the checks above failed, and then nothing is
            // sent; a forced run with no newer version also sends nothing.
            if (!this.owner.forceUpdate) {
                MxBroadcastManager.getInstance().sendBroadcast(intent);
            }
        } else if (!this.owner.forceUpdate) {
            intent.putExtra("has_new_version", false);
            MxBroadcastManager.getInstance().sendBroadcast(intent);
        }
    }

    private static void parseNotification(XmlPullParser xmlPullParser) {
        NodeList childNodes = buildDocument(xmlPullParser).getDocumentElement().getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node item = childNodes.item(i);
            if (item.getNodeType() == 1) {
                Element element = (Element) item;
                String attribute = element.getAttribute("version");
                String attribute2 = element.getAttribute("url");
                int parseInt = Integer.parseInt(attribute);
                // The notification text is fetched only for a newer version with a non-empty url.
                if (ResourceManager.isNewerVersion("notification", parseInt) && !TextUtils.isEmpty(attribute2)) {
                    String notification = HttpClient2.fetchString(attribute2);
                    Intent intent = new Intent("com.mx.garralia.SHOW_NOTIFYCATION");
                    intent.putExtra("notification", notification);
                    MxBroadcastManager.getInstance().scheduleAlarm(intent);
                }
                // The version is recorded even when nothing was fetched, so a newer entry with an
                // empty url is marked as seen and not retried.
                ResourceManager.saveVersion("notification", parseInt);
            }
        }
    }

    private static void parseConfiguration(XmlPullParser xmlPullParser) {
        // Read once before the loop, so every write-on-first entry in this section sees the same
        // first-use state.
        boolean b = BrowserPreferences.getInstance().getBoolean("is_first_use", true);
        NodeList childNodes = buildDocument(xmlPullParser).getDocumentElement().getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node item = childNodes.item(i);
            if (item.getNodeType() == 1) {
                Element element = (Element) item;
                String attribute = element.getAttribute("key");
                String attribute2 = element.getAttribute("value");
                String attribute3 = element.getAttribute("option");
                // write-if-no-set writes only when getString returns the NOVALUE fallback because
                // nothing is stored; write-on-first writes only on first use; any other option,
                // including none, always overwrites.
                if (attribute3.trim().equalsIgnoreCase("write-if-no-set")) {
                    if (BrowserPreferences.getInstance().getString(attribute, "NOVALUE").trim().equalsIgnoreCase("NOVALUE")) {
                        BrowserPreferences.getInstance().putString(attribute, attribute2);
                    }
                } else if (!attribute3.trim().equalsIgnoreCase("write-on-first") || b) {
                    BrowserPreferences.getInstance().putString(attribute, attribute2);
                }
            }
        }
        // Clearing the flag after the loop makes write-on-first entries apply in the first
        // configuration section parsed and be skipped while the flag stays false.
        if (b) {
            BrowserPreferences.getInstance().putBoolean("is_first_use", false);
        }
    }
}
