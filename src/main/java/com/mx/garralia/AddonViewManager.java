/*
 * Keeps a list of tab-view entries that map URL patterns to client-view classes or add-on
 * extension points, and builds a browser client view for a URL from that list. init fills the list
 * from registered "main_view" extension points and subscribes to add-on package broadcasts, which
 * later add or drop entries. createClientView walks the entries in insertion order and takes the
 * first whose title matches the URL. It builds the view through that entry's extension point or by
 * reflection on a class name, and falls back to the default class name when nothing matches or
 * creation fails.
 */
package com.mx.garralia;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.mx.garralia.addons.AddonManager2;
import com.mx.garralia.addons.AddonUtils;
import com.mx.garralia.addons.ExtensionPoint;
import com.mx.garralia.addons.TabViewExPoint;
import com.mx.braretro.MxActionReceiver;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxBroadcastManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public final class AddonViewManager implements MxActionReceiver {
    private static AddonViewManager instance = null;

    public static AddonViewManager getInstance() {
        if (instance == null) {
            instance = new AddonViewManager();
        }
        return instance;
    }

    /**
     * Stays null until init runs, so every other instance method needs init called first. Holds
     * TabViewHolder objects in insertion order, and that order decides which entry wins a match.
     */
    private ArrayList items = null;
    private MxBrowserActivity activity;
    /**
     * Class name used when no entry matches or creation fails; when it is null, the catch path has
     * nothing to fall back to and returns null.
     */
    private String defaultUrl = null;

    /**
     * Stores the activity, which later supplies the class loader and the constructor arguments. It
     * then resets the list and registers for package add and remove broadcasts before the first
     * load, so extension-point entries precede any added later through addItem.
     */
    public final void init(MxBrowserActivity activity) {
        this.activity = activity;
        items = new ArrayList();
        MxBroadcastManager.getInstance().registerListener("com.mx.garralia.addon.PACKAGE_ADDED",
                this);
        MxBroadcastManager.getInstance().registerListener("com.mx.garralia.addon.PACKAGE_REMOVED",
                this);
        loadAddonViews();
    }

    public final void setDefaultUrl(String s) {
        defaultUrl = s;
    }

    private void loadAddonViews() {
        ArrayList extensionPoints = AddonManager2.getInstance().getExtendPoints();
        for (int i = 0; i < extensionPoints.size(); i++) {
            ExtensionPoint extensionPoint = (ExtensionPoint) extensionPoints.get(i);
            // Only extension points named "main_view" that are also TabViewExPoint instances
            // become entries; all others are skipped.
            if (extensionPoint.getExtensionPoint().equals("main_view")
                    && extensionPoint instanceof TabViewExPoint) {
                addTabView((TabViewExPoint) extensionPoint);
            }
        }
    }

    /**
     * The entry's url comes from getMainViewName and its title, later used as the URL pattern,
     * from buildUrl. An empty main view name produces no entry.
     */
    private void addTabView(TabViewExPoint tabViewExPoint) {
        String url = tabViewExPoint.getMainViewName();
        if (!TextUtils.isEmpty(url)) {
            TabViewHolder tabViewHolder = new TabViewHolder(this);
            tabViewHolder.url = url;
            tabViewHolder.title = tabViewExPoint.buildUrl();
            tabViewHolder.viewPoint = tabViewExPoint;

            // check duplicate tab view logic
            boolean found = false;
            // Entries are compared by title only, so the first point registered for a pattern wins
            // and later ones with the same title are dropped.
            for (int i = 0; i < items.size(); ++i) {
                TabViewHolder bk = (TabViewHolder) items.get(i);
                if (bk.title.equals(tabViewHolder.title)) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                items.add(tabViewHolder);
            }
        }
    }

    /**
     * Adds an entry with no extension point: url is the class name to load and title is the
     * pattern. Unlike addTabView it does not check for duplicates, and package removal never drops
     * these entries.
     */
    public final void addItem(String url, String title) {
        TabViewHolder tabView = new TabViewHolder(this);
        tabView.url = url;
        tabView.title = title;
        items.add(tabView);
    }

    /**
     * Loads viewName through the context's class loader and calls its public (MxActivity,
     * TabEventListener2) constructor, passing the browser activity for both arguments. The class
     * must declare that constructor and produce a View, or the call throws.
     */
    private View createView(Context context, String viewName) throws ClassNotFoundException,
            IllegalAccessException, InstantiationException, NoSuchMethodException,
            InvocationTargetException {
        Class clazz = context.getClassLoader().loadClass(viewName);
        Constructor constructor = clazz.getConstructor(new Class[] {
            MxActivity.class, TabEventListener2.class
        });
        View view = (View) constructor.newInstance(new Object[] {
            activity, activity
        });
        return view;
    }

    public final MxBrowserClientView createClientView(String url) {
        MxBrowserClientView view = null;
        try {
            TabViewHolder holder = null;
            if (!TextUtils.isEmpty(url)) {
                for (int i = 0; i < items.size(); ++i) {
                    TabViewHolder tab = (TabViewHolder) items.get(i);
                    // A title matches either as a prefix or as a regular expression covering the
                    // whole URL; for example, the title "about:" matches "about:blank" as a
                    // prefix. When the prefix check fails and the title is not a valid pattern,
                    // matches throws, and control goes to the catch block and the default view.
                    if (url.startsWith(tab.title) || url.matches(tab.title)) {
                        holder = tab;
                        break;
                    }
                }
            }

            if (holder != null) {
                // Entries added through addItem have no extension point, so their url is used as a
                // class name. Entries from add-ons let the extension point build the view.
                if (holder.viewPoint == null) {
                    view = (MxBrowserClientView) createView(activity, holder.url);
                } else {
                    view = holder.viewPoint.createClientView(activity,
                            activity);
                }
            } else {
                // An empty URL or no matching entry builds the default class.
                view = (MxBrowserClientView) createView(activity, defaultUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Retries the default class only when one is set; with a null defaultUrl, the method
            // returns null.
            if (defaultUrl != null && view == null) {
                try {
                    view = (MxBrowserClientView) createView(activity, defaultUrl);
                } catch (Exception e1) {
                    // If the fallback also fails, primaryFlag decides between throwing
                    // IllegalArgumentException and returning null after logging.
                    if (AppConfig.getInstance().primaryFlag) {
                        throw new IllegalArgumentException("cant create client view");
                    } else {
                        e.printStackTrace();
                    }
                }
            }
        }
        return view;
    }

    /**
     * Handles the two add-on broadcasts registered in init. The package extra is read only for
     * those two actions, and any other action leaves the list unchanged.
     */
    public final void onReceiveAction(Context context, Intent intent) {
        String action = intent.getAction();
        String packageName = null;
        if (action.equals("com.mx.garralia.addon.PACKAGE_ADDED")
                || action.equals("com.mx.garralia.addon.PACKAGE_REMOVED")) {
            packageName = intent.getStringExtra("package");
        }

        if (action.equals("com.mx.garralia.addon.PACKAGE_ADDED")) {
            // A newly installed package's main view add-on goes through addTabView, so the
            // empty-name and duplicate-title checks apply to it.
            ExtensionPoint extensionPoint = AddonUtils.findMainViewAddon(packageName);
            if (extensionPoint != null && extensionPoint instanceof TabViewExPoint) {
                addTabView((TabViewExPoint) extensionPoint);
            }
        } else if (action.equals("com.mx.garralia.addon.PACKAGE_REMOVED")) {
            // Each pass of the outer loop finds the first entry whose extension point belongs to
            // the removed package and removes it. Entries without an extension point are skipped.
            for (int i = 0; i < items.size(); ++i) {
                TabViewHolder tab = null;
                for (int j = 0; j < items.size(); ++j) {
                    TabViewHolder candidate = (TabViewHolder) items.get(j);
                    if (candidate.viewPoint != null) {
                        if (candidate.viewPoint.getAddon().getPackageId().equals(packageName)) {
                            tab = candidate;
                            break;
                        }
                    }
                }

                if (tab != null) {
                    items.remove(tab);
                }
            }
        }
    }
}
