/*
 * Holds the skin pages in the order they were added, where the list index is the pager page
 * number. It passes refresh, broadcast and destroy calls on to every page. activatePage
 * deactivates the current page before activating the target, so switching only through it leaves
 * one page active.
 */
package com.mx.garralia.skincenter;

import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

final class SkinViewManager {
 
    SkinViewManager(MxSkinCenterClientView skinCenterclientView) {
        view = skinCenterclientView;
        views = new ArrayList();
    }
 
    /**
     * Returns the first page whose active flag is set, or null if none is.
     */
    public final SkinView getActive() {
        for (Iterator iterator = views.iterator(); iterator.hasNext();) {
            SkinView skinView = (SkinView)iterator.next();
            if (skinView.isActive())
                return skinView;
        }
 
        return null;
    }
 
    /**
     * Null views are ignored. A view marked active gets onActive before it is added.
     */
    public final void addView(SkinView skinView, boolean isActive) {
        if (skinView != null) {
            if (isActive)
                skinView.onActive();
            views.add(skinView);
        }
    }
 
    public final void refreshAll() {
        Log.i("soft", (new StringBuilder("refreshAllViewsData size: ")).append(views.size()).toString());
        for (Iterator iterator = views.iterator(); iterator.hasNext();) {
            SkinView skinView = (SkinView)iterator.next();
            skinView.refreshData();
        }
    }
 
    public final void dispatchIntent(Intent intent) {
        // The client view is notified first, then each page in list order.
        view.onBroadcastReceived();
        for (Iterator iterator = views.iterator(); iterator.hasNext();) {
            SkinView skinView = (SkinView)iterator.next();
            skinView.handleBroadcast(intent);
        }
    }
 
    public final void destroyAll() {
        for (Iterator iterator = views.iterator(); iterator.hasNext();) {
            SkinView skinView = (SkinView)iterator.next();
            skinView.onDestroy();
        }
    }
 
    public final void selectPage(int targetPage) {
        activatePage(targetPage);
        // Moves the pager only when it is showing a different page.
        if (targetPage != view.pager.getCurrentPage())
            view.pager.setCurrentPage(targetPage);
    }
 
    public final void activatePage(int targetPage) {
        SkinView activeView = getActive();
        if (activeView != null)
            activeView.onDeActive();
        // targetPage must be a valid index into views, or get throws.
        SkinView targetView = (SkinView)views.get(targetPage);
        if (targetView != null)
            targetView.onActive();
    }
 
    private MxSkinCenterClientView view;
    private ArrayList views;
}
