package com.mx.garralia.tabsync;

import android.content.Context;
import android.os.AsyncTask;

import com.mx.garralia.free.mx200000008316.R;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets the server version, then downloads. Each result code maps to a toast and a state broadcast
 * for MxSyncTabClientView.
 */
final class DownloadTabTask extends AsyncTask {
    private Context context;
    private SyncTabManager manager;

    DownloadTabTask(SyncTabManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return doDownload();
    }

    @Override
    protected final void onPostExecute(Object result) {
        Integer resultCode = (Integer) result;
        // Codes 0 and 5 both broadcast 7, so the view ends loading and tries the file. Code -1
        // broadcasts 2, which ends loading like a failed download.
        if (resultCode == 0) {
            SyncTabManager.showToast(context, R.string.sync_tab_no_tab_sync);
            // no tab synced
            SyncTabManager.sendProgress(7, 100);
        } else if (-1 == resultCode) {
            SyncTabManager.showToast(context, R.string.sync_tab_connect_server_error);
            // fail to contact sync tab server, sync fail
            SyncTabManager.sendProgress(2, 100);
        } else if (1 == resultCode) {
            SyncTabManager.showToast(context, R.string.sync_tab_download_tab_success);
            // sync tab success
            SyncTabManager.sendProgress(8, 100);
        } else if (2 == resultCode) {
            SyncTabManager.showToast(context, R.string.sync_tab_download_tab_fail);
            // download tab fail, sync fail
            SyncTabManager.sendProgress(9, 100);
        } else if (5 == resultCode) {
            SyncTabManager.showToast(context, R.string.sync_tab_blank);
            // download an empty tab file, so it's the same as no sync tab
            SyncTabManager.sendProgress(7, 100);
        }
    }

    /**
     * Fetches the server version, then downloads the tabs.
     * 
     * @return the download result code, or -1 when the server can't be reached
     */
    private static Integer doDownload() {
        try {
            // set download progress state
            SyncTabManager.sendProgress(6, 30);
            SyncRequestBuilder builder = SyncRequestBuilder.getInstance();
            String jsonString = builder.buildBaseRequest();

            String dnldVerJson = TabSyncUtils.postData(new URL(SyncTabManager.versionUrl), jsonString.getBytes(),
                    1);

            if (dnldVerJson != null) {
                // set download request state
                SyncTabManager.sendProgress(6, 40);
                JSONObject versionJson = new JSONObject(dnldVerJson);
                int version = versionJson.getInt("version");
                // version 0: nothing has been synced before
                if (version == 0) {
                    return 5;
                } else {
                    // download tab operation
                    return SyncTabManager.downloadTabs(version);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return -1;
    }

}
