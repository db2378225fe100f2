/*
 * Shows the tabs synced from another device as a list that a logged-in user can reload. Reloading,
 * or loading any URL into the view, calls startSync, which starts the download through
 * SyncTabManager and marks the view as loading. The download reports its states over the
 * "com.mx.garralia.sync.tabsync" broadcast, and onReceiveAction turns them into progress updates;
 * states 7 and 8 also refill the list from the encrypted sync file. The skin broadcast replaces
 * the weakly held background states that the two getters rebuild on demand.
 */
package com.mx.garralia.tabsync;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.mx.melberio.AccountManager;
import com.mx.garralia.AppConfig;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.TabEventListener2;
import com.mx.garralia.account.AccountActivity;
import com.mx.garralia.util.BackgroundPainter;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.braretro.MxActionReceiver;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxBroadcastManager;
import com.mx.braretro.MxListView;
import com.mx.braretro.SkinManager;
import com.mx.calnovan.AesTrimCipher;
import com.mx.calnovan.CodecUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MxSyncTabClientView extends MxBrowserClientView implements
        MxActionReceiver {
    private MxListView listView;
    /**
     * Set by startSync and cleared by stopLoading or by a final broadcast state; while it is true,
     * startSync starts no second download from this view.
     */
    private boolean loading = false;
    /**
     * loadTabsFromFile clears it and refills it with SyncTabItem entries in file order.
     */
    ArrayList tabs = new ArrayList();
    /**
     * Weak references let the skin's constant states be collected; each getter rebuilds its state
     * when get() returns null.
     */
    WeakReference bookmarkBgState;
    WeakReference historyFolderBgState;
    private SyncTabAdapter adapter = null;

    // The constant state is held weakly and rebuilt from the skin once collected.
    Drawable getBookmarkBackground() {
        Drawable.ConstantState state = null;
        if (bookmarkBgState != null) {
            state = (Drawable.ConstantState) bookmarkBgState.get();
        }
        if (state == null) {
            state = SkinManager.getInstance()
                    .getSkinDrawable(R.drawable.bm_bookmark_bg).getConstantState();
            bookmarkBgState = new WeakReference(state);
        }
        // newDrawable gives each caller its own Drawable built from the shared state, so bounds or
        // state set on one row's drawable do not carry over to another.
        return state.newDrawable();
    }

    /**
     * Same pattern as getBookmarkBackground, for the history folder drawable.
     */
    Drawable getHistoryFolderBackground() {
        Drawable.ConstantState state = null;
        if (historyFolderBgState != null) {
            state = (Drawable.ConstantState) historyFolderBgState.get();
        }
        if (state == null) {
            state = SkinManager.getInstance()
                    .getSkinDrawable(R.drawable.history_folder_bg).getConstantState();
            historyFolderBgState = new WeakReference(state);
        }
        return state.newDrawable();
    }

    public MxSyncTabClientView(MxActivity activity, TabEventListener2 listener) {
        super(activity, listener, 16);
        // Both registrations are removed together by destory through unregisterListener(this).
        MxBroadcastManager.getInstance().registerListener(
                "skin_broadcast", this);
        MxBroadcastManager.getInstance().registerListener(
                "com.mx.garralia.sync.tabsync", this);

        inflate(activity, R.layout.sync_tab_list, this);

        // Night mode uses the app's own night background; otherwise the list background comes from
        // the current skin's resources.
        if (BrowserPreferences.getInstance().nightModeEnabled)
            BackgroundPainter.setBackground(getResources(),R.drawable.list_bg_night, this);
        else
        	BackgroundPainter.setBackground(
                    SkinManager.getInstance().getSkinResources(), SkinManager.getInstance()
                            .getSkinResourceId(R.drawable.list_bg), this);
        listView = (MxListView) findViewById(R.id.sync_tab_list);
        TextView emptyView = (TextView) findViewById(R.id.sync_tab_empty);
        emptyView.setText(R.string.sync_tab_blank);
        listView.setEmptyView(emptyView);
        listView.setContextMenuListener(new TabContextMenuListener(this));
        listView.setOnItemClickListener(new TabItemClickListener(this));
        // Seeds both weak background states up front, so the first rows can build their drawables
        // without a skin lookup.
        bookmarkBgState = new WeakReference(SkinManager.getInstance()
                .getSkinDrawable(R.drawable.bm_bookmark_bg).getConstantState());
        historyFolderBgState = new WeakReference(SkinManager.getInstance()
                .getSkinDrawable(R.drawable.history_folder_bg)
                .getConstantState());
        adapter = new SyncTabAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    public String getTitle() {
        return getActivity().getResources().getString(
                R.string.sync_tab_client_view_title);
    }

    private void startSync() {
        if (!AccountManager.getInstance().isAnonymousUser()) {
            if (!loading) {
                loading = true;
                SyncTabManager.getInstance().startDownload(getContext());
                notifyLoadStart();
                // 20 is the first visible step; the state-6 broadcasts sent from DownloadTabTask
                // later raise it to 30 and 40, and its final state carries 100.
                notifyUpdateProgress(20);
            }
        } else {
            Intent loginIntent = new Intent(getActivity(), AccountActivity.class);
            loginIntent.putExtra("callback", "mx://tab");
            getActivity().startActivityForResult(loginIntent, 19);
        }
    }

    @Override
    public void onActive() {
        setFocusable(true);
        requestFocusFromTouch();
        super.onActive();
    }

    @Override
    protected void doLoadUrl(String url) {
        // The URL itself is ignored; loading anything into this view only starts a sync.
        startSync();

    }

    @Override
    public void afterActive() {
        super.afterActive();
    }

    @Override
    public void stopLoading() {
        super.stopLoading();
        notifyLoadFinish();
        // Cleared after notifying, so a later reload can start a new download.
        loading = false;
    }

    @Override
    public void reload() {
        startSync();
    }

    /**
     * Rebuilds tabs from the sync file in AppConfig.dataDir. The bytes are decrypted with
     * TabSyncUtils.encryptionKey, the file is deleted, and each row of the "values" array becomes
     * an item with url at index 0 and title at index 1, the same column order uploadTabs writes.
     */
    private void loadTabsFromFile() {
        // Cleared before the file check, so a missing file leaves an empty list; a parse error
        // partway through keeps only the rows read so far.
        tabs.clear();
        File syncFile = new File(AppConfig.dataDir,
                SyncTabManager.syncTabFileName);
        if (syncFile.exists()) {
            try {
                FileInputStream fileInputStream = new FileInputStream(syncFile);
                byte[] jsonBytes = new byte[fileInputStream.available()];
                fileInputStream.read(jsonBytes, 0, fileInputStream.available());
                String json = AesTrimCipher.decrypt(jsonBytes,
                        TabSyncUtils.encryptionKey);
                fileInputStream.close();
                // Deleted once decrypted and before parsing, so a second call finds no file and
                // leaves the list empty.
                syncFile.delete();

                JSONObject jsonObject = new JSONObject(json);
                JSONArray valueArray = jsonObject.getJSONArray("values");
                for (int i = 0; i < valueArray.length(); i++) {
                    JSONArray itemArray = valueArray.getJSONArray(i);
                    SyncTabItem tabItem = new SyncTabItem(this);
                    tabItem.url = CodecUtil.convertString(
                            itemArray.getString(0), "utf-8");
                    tabItem.title = CodecUtil.convertString(
                            itemArray.getString(1), "utf-8");
                    tabs.add(tabItem);
                    String url = CodecUtil.convertString(
                            itemArray.getString(0), "utf-8");
                    String title = CodecUtil.convertString(
                            itemArray.getString(1), "utf-8");
                }
                jsonObject.toString();
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                // Any other exception is printed and leaves the rows that were already added.
                e.printStackTrace();
            }
        }

        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void destory() {
        MxBroadcastManager.getInstance().unregisterListener(this);
    }

    @Override
    public boolean handleCommand(int commandId, View view) {
        return false;
    }

    @Override
    public void onResume() {
        // Only hides the loading indicator; the loading flag keeps its value.
        notifyLoadFinish();
    }

    @Override
    public void onReceiveAction(Context arg0, Intent intent) {
        if (intent.getAction().equals("skin_broadcast")) {
            // Skin changes replace both cached states, so the getters hand out drawables from the
            // new skin.
            bookmarkBgState = new WeakReference(SkinManager.getInstance()
                    .getSkinDrawable(R.drawable.bm_bookmark_bg)
                    .getConstantState());
            historyFolderBgState = new WeakReference(SkinManager.getInstance()
                    .getSkinDrawable(R.drawable.history_folder_bg)
                    .getConstantState());
        } else if (intent.getAction().equals(
                "com.mx.garralia.sync.tabsync")) {
            // state carries the codes DownloadTabTask sends: 6 while the download runs, then 7, 8,
            // 2 or 9 with progress 100. A missing extra reads as 0, which no case handles.
            int syncAction = intent.getIntExtra("state", 0);
            int process = intent.getIntExtra("process", 0);

            switch (syncAction) {
            case 6:
                notifyUpdateProgress(process);
                break;
            // State 7 covers both "no tab synced" and "empty tab file". It ends loading whether or
            // not loading was set, then reloads from the file when the current user has an id.
            case 7:
                loading = false;
                notifyUpdateProgress(process);
                notifyLoadFinish();
                // load tabs
                if (AccountManager.getInstance().getCurrentUser().userId != null) {
                    loadTabsFromFile();
                }
                break;
            case 8:
                // Success is acted on only while this view is loading, so a state-8 broadcast that
                // arrives after stopLoading leaves the list untouched.
                if (loading) {
                    loading = false;
                    notifyUpdateProgress(process);
                    notifyLoadFinish();
                    // load tabs
                    if (AccountManager.getInstance().getCurrentUser().userId != null)
                        loadTabsFromFile();
                }
                break;
            // State 9 means the download failed, state 2 that the server could not be reached. Both
            // end loading without touching the current list.
            case 2:
            case 9:
                loading = false;
                notifyUpdateProgress(process);
                notifyLoadFinish();
                break;
            }
        }
    }
}
