/*
 * Tab that lists installed addons in a grid, followed by one PlaceholderAddon cell. Construction
 * queues message 100 to load the remote listing into installedEntries and fills addons from
 * AddonManager2. It registers for package added, package removed and skin broadcasts, then
 * inflates the grid and wires the adapter, item-click and menu callbacks. Package broadcasts post
 * message 200, which rebuilds the list and refreshes the grid. Skin broadcasts reapply the
 * background. Toolbar slot 3 becomes a bookmarks button, which handleCommand answers.
 */
package com.mx.garralia.addons;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.TabEventListener2;
import com.mx.garralia.bookmark.BookmarkActivity;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.util.BackgroundPainter;
import com.mx.braretro.MxActionReceiver;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxBroadcastManager;
import com.mx.braretro.MxToolBar;
import com.mx.braretro.SkinManager;
import com.mx.braretro.resource.XmlHandler;

import java.util.ArrayList;
import java.util.List;

public class MxExistsAddonsClientView extends MxBrowserClientView implements
        MxActionReceiver {
    MxGridView gridView;
    /**
     * Grid data: every addon from AddonManager2 followed by one PlaceholderAddon, refilled in
     * place by reloadAddons.
     */
    public List addons;
    ExistsAddonsAdapter adapter;
    /**
     * Set by the item-click listener and read by the context-menu callback.
     */
    Addon selectedAddon;
    XmlHandler xmlCallback;
    /**
     * Entries from the remote listing, filled by AddonsXmlCallback. Their packageName and
     * versionCode decide whether an update is offered, and their downloadUrl is used for the
     * download.
     */
    ArrayList<AddonEntry> installedEntries;
    Handler handler;
    static final String logTag = MxExistsAddonsClientView.class.getSimpleName();

    public MxExistsAddonsClientView(MxActivity activity,
            TabEventListener2 tabEventlistener) {
        super(activity, tabEventlistener);
        addons = new ArrayList();
        selectedAddon = null;
        xmlCallback = null;
        installedEntries = new ArrayList();
        handler = new ExistsAddonHandler(this);
        mUrl = "mx://addons/installed";
        // This only queues the message. The handler, bound to this thread's looper, processes it
        // after the constructor returns.
        handler.sendEmptyMessage(100);
        // addons is filled before the adapter below is created over it.
        reloadAddons();
        MxBroadcastManager.getInstance().registerListener(
                "com.mx.garralia.addon.PACKAGE_ADDED", this);
        MxBroadcastManager.getInstance().registerListener(
                "com.mx.garralia.addon.PACKAGE_REMOVED", this);
        MxBroadcastManager.getInstance().registerListener("skin_broadcast", this);
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout view = (LinearLayout) inflater.inflate(
                R.layout.mx_exists_apps, null);
        gridView = (MxGridView) view.findViewById(R.id.exists_apps_list);
        adapter = new ExistsAddonsAdapter(this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new ExistsAddonItemClickListener(this));
        gridView.setMenuListener(new ExistsAddonMenuCallback(
                this));
        setContentView(view);
        applyBackground();
    }

    /**
     * Clears and refills the same list object instead of replacing it, and adds the placeholder
     * last so it always ends the grid.
     */
    final void reloadAddons() {
        addons.clear();
        List list1 = AddonManager2.getInstance().getAddons();
        for (int i = 0; i < list1.size(); i++) {
            addons.add(list1.get(i));
        }

        // placeholder entry appended after the installed addons
        PlaceholderAddon placeholderaddon = new PlaceholderAddon(this,
                getContext());
        addons.add(placeholderaddon);
    }

    protected void doLoadUrl(String s) {
    }

    /**
     * True when the remote listing has the addon's package (case-insensitive) with a higher
     * versionCode than the installed one.
     */
    static boolean canUpdate(MxExistsAddonsClientView view, Addon addon) {
        for (int i = 0; i < view.installedEntries.size(); i++) {
            AddonEntry entry = view.installedEntries.get(i);
            // Only the first matching entry decides. For example, installed version 3 against
            // listed 4 returns true, and against listed 3 returns false.
            if (addon.getPackageId().equalsIgnoreCase(entry.packageName)) {
                return entry.versionCode > addon.getVersionCode();
            }
        }
        return false;
    }

    public void destory() {
        super.destory();
        MxBroadcastManager.getInstance().unregisterListener(this);
    }

    /**
     * Night mode uses the app's own night drawable. Otherwise list_bg is mapped through the
     * current skin to its resource id and resources.
     */
    private void applyBackground() {
        if (BrowserPreferences.getInstance().nightModeEnabled) {
            int resouceId = R.drawable.list_bg_night;
            BackgroundPainter.setBackground(getResources(), resouceId, this);
        } else {
            BackgroundPainter.setBackground(
                    SkinManager.getInstance().getSkinResources(), SkinManager
                            .getInstance().getSkinResourceId(R.drawable.list_bg), this);
        }
    }

    public void onReceiveAction(Context context, Intent intent) {
        if (intent.getAction().equals("com.mx.garralia.addon.PACKAGE_ADDED")
                || intent.getAction().equals(
                        "com.mx.garralia.addon.PACKAGE_REMOVED")) {
            Log.i("myaddon", "clientview received action");
            // Posting 200 moves the reload and grid refresh out of the broadcast callback and onto
            // the handler.
            handler.sendEmptyMessage(200);
        } else if(intent.getAction().equals("skin_broadcast")){
            applyBackground();
        }
    }

    public String getTitle() {
        return getActivity().getString(R.string.menu_addons);
    }

    public void afterActive() {
        super.afterActive();
        adapter.notifyDataSetChanged();
        updateToolbar();
    }

    protected void updateBottomToolbarStatus() {
        super.updateBottomToolbarStatus();
        updateToolbar();
    }

    private void updateToolbar() {
        MxToolBar toolbar = (MxToolBar) getActivity().findViewById(
                R.id.mx_tool_bar);

        if (toolbar != null) {
            // 32838 is the command id that handleCommand answers by opening the bookmarks screen.
            toolbar.updateButton(3, 32838,
                    R.drawable.m_menu_bookmarks, R.drawable.tb_btn_bg, this);
            toolbar.setButtonVisibility(3, 3);
        }
    }

    public boolean handleCommand(int commandId, View view) {
        boolean flag = false;
        if (commandId == 32838) {
            flag = true;
            getActivity().startActivity(
                    new Intent(getActivity(), BookmarkActivity.class));
        }
        return flag;
    }
}
