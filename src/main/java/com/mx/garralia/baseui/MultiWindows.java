/*
 * Shows open tabs as a gallery of thumbnails in a popup. Callers add each ClientView with its
 * title through addWindow, and showWindows then opens the popup at the bottom of the parent.
 * hideWindows dismisses it and empties both the adapter and titles, so tabs must be added again
 * before the next show. removeWindow reports removals to the TabPanelListener.
 */
package com.mx.garralia.baseui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.PopupWindow;

import com.mx.garralia.free.mx200000008316.R;
import com.mx.braretro.ClientView;

import java.util.ArrayList;

public final class MultiWindows {
    /**
     * Parallel to the adapter's items: the title at index n belongs to the tab at index n.
     */
    ArrayList titles;
    MultiWindowAdapter adapter;
    TabPanelListener listener;
    private Context context;
    private View view;
    private Gallery gallery;
    private ViewGroup parent;
    private PopupWindow popupWindow;
    private MultiWindowContainer container;

    public MultiWindows(ViewGroup viewGroup, int panelHeight) {
        titles = new ArrayList();
        context = viewGroup.getContext();
        view = View.inflate(context, R.layout.multiwindow, null);
        parent = viewGroup;
        container = new MultiWindowContainer(this, context);
        // Height comes from the caller's panelHeight; the last argument makes the popup focusable.
        popupWindow = new PopupWindow(container, ViewGroup.LayoutParams.FILL_PARENT, panelHeight, true);
        gallery = (Gallery) view.findViewById(R.id.gallery);
        adapter =  new MultiWindowAdapter(this, context);
        gallery.setAdapter(adapter);
        gallery.setOnItemSelectedListener(new GallerySelectionListener(this));
        gallery.setOnItemClickListener(new GalleryItemClickListener(this));
        container.removeAllViews();
        container.addView(view);
    }

    public final void addWindow(ClientView clientView, String title) {
        adapter.add(clientView);
        titles.add(title);
    }

    public final void setWindowListener(TabPanelListener listener) {
        this.listener = listener;
    }

    public final void selectWindow(int i) {
        if (gallery != null) {
            gallery.setSelection(i, true);
        }
    }

    public final void hideWindows() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
            adapter.clear();
            titles.clear();
        }
    }

    public final void showWindows() {
        // Does nothing when no windows were added or the popup is already open.
        if (adapter.getCount() > 0 && !popupWindow.isShowing()) {
            adapter.notifyDataSetChanged();
            popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }
    }

    void removeWindow(int index) {
        adapter.remove(adapter.getItem(index));
        if (listener != null) {
            // The second argument is true when exactly one tab remains after the removal.
            listener.onTabRemoveRequested(index, adapter.getCount() == 1);
            if (titles != null && titles.size() > index && index >= 0) {
                titles.remove(index);
            }
        }
    }
}
