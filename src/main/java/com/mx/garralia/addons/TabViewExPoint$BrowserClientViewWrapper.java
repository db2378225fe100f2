/*
 * Browser tab that hosts a view supplied by an addon package. Title, loading, navigation,
 * activation and key handling are forwarded to that view by reflection, with base-class fallbacks
 * that differ per method. saveState records the view's package and class name. restore uses them
 * to recreate the view through a package context, but only for a package that AddonManager2 lists
 * as an installed Android addon. A TAB_VIEW_STATUS_UPDATE broadcast carries the hosted view's
 * loading events, progress and view changes to the tab.
 */
package com.mx.garralia.addons;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.TabEventListener2;
import com.mx.braretro.MxActionReceiver;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxBroadcastManager;
import com.mx.calnovan.ReflectionUtil;
import com.mx.calnovan.ReflectionWrapException;

import java.util.List;

public class TabViewExPoint$BrowserClientViewWrapper extends MxBrowserClientView implements MxActionReceiver {
    private View tabView;
    private String title;

    public TabViewExPoint$BrowserClientViewWrapper(MxActivity mxactivity, View view, String s,
            TabEventListener2 tabeventlistener2) {
        super(mxactivity, tabeventlistener2, 0);
        tabView = null;
        title = null;
        title = s;
        if (view != null) {
            tabView = view;
            addView(view);
        }
        // Stays registered until destory unregisters it.
        MxBroadcastManager.getInstance().registerListener(
                "com.mx.intent.broadcast.TAB_VIEW_STATUS_UPDATE", this);
    }

    public TabViewExPoint$BrowserClientViewWrapper(MxActivity mxactivity,
            TabEventListener2 tabeventlistener2) {
        // Builds a wrapper with no hosted view and no title; restore can attach a view later.
        this(mxactivity, null, null, tabeventlistener2);
    }

    protected void doLoadUrl(String s) {
    }

    public String getTitle() {
        if (tabView != null) {
            try {
                // Caches the view's reported title, so a later reflection failure, or a saveState
                // call, still has the last known value.
                title = (String) ReflectionUtil.invokeMethod(tabView, "getTitle",
                        null, null);
            } catch (ReflectionWrapException reflectionwrapexception) {
                reflectionwrapexception.printStackTrace();
            }
            return title;
        } else {
            return title;
        }
    }

    public void stopLoading() {
        // With no hosted view nothing is stopped at all. The base stopLoading runs only when the
        // reflective call throws.
        if (tabView != null) {
            try {
                ReflectionUtil.invokeMethod(tabView, "stopLoading", null, null);
            } catch (ReflectionWrapException reflectionwrapexception) {
                reflectionwrapexception.printStackTrace();
                super.stopLoading();
            }
        }
    }

    public boolean canForward() {
        // Forward is possible when either the hosted view or the base view says so, and the hosted
        // view is asked first. canGoBack follows the same order.
        boolean flag = canForwardInView();
        if (!flag)
            flag = super.canForward();
        return flag;
    }

    private boolean canForwardInView() {
        boolean flag = false;
        if (tabView != null)
            try {
                // Only ReflectionWrapException is caught. The method must return a Boolean, since
                // the cast and unboxing happen outside that handling.
                flag = ((Boolean) ReflectionUtil.invokeMethod(tabView,
                        "canForward", null, null)).booleanValue();
            } catch (ReflectionWrapException reflectionwrapexception) {
                reflectionwrapexception.printStackTrace();
            }
        return flag;
    }

    private boolean canGoBackInView() {
        boolean flag = false;
        if (tabView != null)
            try {
                flag = ((Boolean) ReflectionUtil.invokeMethod(tabView,
                        "canGoBack", null, null)).booleanValue();
            } catch (ReflectionWrapException reflectionwrapexception) {
                reflectionwrapexception.printStackTrace();
            }
        return flag;
    }

    public boolean canGoBack() {
        boolean flag = canGoBackInView();
        if (!flag)
            flag = super.canGoBack();
        return flag;
    }

    /**
     * As with stopLoading, the base onActive runs only when reflection fails, not when no view is
     * hosted. The same holds for onDeActive.
     */
    public void onActive() {
        if (tabView != null)
            try {
                ReflectionUtil
                        .invokeMethod(tabView, "onActive", null, null);
            } catch (ReflectionWrapException reflectionwrapexception) {
                reflectionwrapexception.printStackTrace();
                super.onActive();
            }
    }

    public void onDeActive() {
        if (tabView != null)
            try {
                ReflectionUtil.invokeMethod(tabView, "onDeActive", null,
                        null);
            } catch (ReflectionWrapException reflectionwrapexception) {
                reflectionwrapexception.printStackTrace();
                super.onDeActive();
            }
    }

    public void goBack() {
        // Requires a hosted view; with none it throws IllegalStateException before any fallback.
        // goForward does the same.
        if (tabView == null) {
            throw new IllegalStateException(
                    "make sure tab view implement has loaded");
        }
        try {
            // The hosted view's own history is used first. The base goBack runs when the view
            // cannot go back or the reflective call fails.
            if (canGoBackInView())
                ReflectionUtil.invokeMethod(tabView, "goBack", null, null);
            else
                super.goBack();
        } catch (ReflectionWrapException reflectionwrapexception) {
            reflectionwrapexception.printStackTrace();
            super.goBack();
        }
    }

    public void goForward() {
        if (tabView == null) {
            throw new IllegalStateException(
                    "make sure tab view implement has loaded");
        }
        try {
            if (canForwardInView())
                ReflectionUtil
                        .invokeMethod(tabView, "goForward", null, null);
            else
                super.goForward();
        } catch (ReflectionWrapException reflectionwrapexception) {
            reflectionwrapexception.printStackTrace();
            super.goForward();
        }
    }

    public void destory() {
        super.destory();
        MxBroadcastManager.getInstance().unregisterListener(this);
    }

    /**
     * Only a wrapper with a hosted view stores title, package and class name. Without one, restore
     * later reads null names and returns false.
     */
    public void saveState(Bundle bundle) {
        super.saveState(bundle);
        if (tabView != null) {
            bundle.putString("title", title);
            bundle.putString("pkg_name", tabView.getContext()
                    .getPackageName());
            bundle.putString("view_name", tabView.getClass().getName());
        }
    }

    /**
     * The title is restored either way. The result depends only on whether the view could be
     * recreated.
     */
    public boolean restore(Bundle bundle) {
        super.restore(bundle);
        title = bundle.getString("title");
        View view = loadTabView(bundle.getString("pkg_name"),
                bundle.getString("view_name"));
        if (view != null) {
            tabView = view;
            addView(view);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Accepts a package only when some AndroidAddon from AddonManager2 has exactly that appInfo
     * package name. A null package never matches.
     */
    private static boolean isInstalledAddonPackage(String pkg) {
        if (pkg == null)
            return false;
        List addonList = AddonManager2.getInstance().getAddons();
        for (int i = 0; i < addonList.size(); i++) {
            Object item = addonList.get(i);
            if (item instanceof AndroidAddon) {
                AndroidAddon androidAddon = (AndroidAddon) item;
                if (androidAddon.appInfo != null
                        && pkg.equals(androidAddon.appInfo.packageName))
                    return true;
            }
        }
        return false;
    }

    /**
     * Loads class s1 from package s through a package context that includes that package's code,
     * then calls its single-Context constructor. Any failure is printed and yields null.
     */
    private View loadTabView(String s, String s1) {
        View view = null;
        // The installed-addon check means restore never loads classes from a package that
        // AddonManager2 does not list.
        if (s1 == null || !isInstalledAddonPackage(s))
            return null;
        try {
            Context context = getContext().createPackageContext(s, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            view = ((View) ((Class) context.getClassLoader()
                    .loadClass(s1)).getConstructor(
                    new Class[] { android.content.Context.class })
                    .newInstance(new Object[] { context }));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return view;
    }

    /**
     * When a view is hosted, its answer is final; the base handler is not consulted even if the
     * view returns false.
     */
    public boolean onKeyDown(int i, KeyEvent keyevent) {
        if (tabView != null)
            return tabView.onKeyDown(i, keyevent);
        else
            return super.onKeyDown(i, keyevent);
    }

    public void onReceiveAction(Context context, Intent intent) {
        // Every wrapper is registered for this action, so each one reacts to start, finish and
        // progress events whichever view sent them. Only view_change checks isActive.
        if (intent.getAction().equals(
                "com.mx.intent.broadcast.TAB_VIEW_STATUS_UPDATE")) {
            // A non-empty event extra selects start, finish or view_change. Without one, the
            // progress extra is used instead, and a progress of 0 is ignored.
            String s = intent.getStringExtra("event");
            if (!TextUtils.isEmpty(s)) {
                if (s.equals("start"))
                    getClientViewListener().onTabIcon(getUrl(), null, false);
                else if (s.equals("finish")) {
                    TabEventListener2 listener = getClientViewListener();
                    getUrl();
                    listener.setBusy(false);
                }
                else if (s.equals("view_change") && isActive()) {
                    getActivity().onClientViewActivised(this);
                    updateToolbarStatus();
                }
            } else {
                int i = intent.getIntExtra("progress", 0);
                if (i != 0)
                    getClientViewListener().setTabState(i, false);
            }
        }
    
    }
}
