/*
 * Runs a tab upload off the main thread. doUpload posts the base request to the version url, reads
 * the version from the reply and hands it with fileKey to SyncTabManager.uploadTabs, and
 * onPostExecute shows a toast for the result code. Code 3 is upload success and 4 upload failure,
 * while -1 means the version could not be fetched or parsed; any other code shows nothing.
 */
package com.mx.garralia.tabsync;

import android.content.Context;
import android.os.AsyncTask;

import com.mx.garralia.free.mx200000008316.R;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

final class UploadTabTask extends AsyncTask {
    private Context context;
    private SyncTabManager manager;
    /**
     * Handed unchanged to SyncTabManager.uploadTabs together with the fetched version.
     */
    private String fileKey;

    UploadTabTask(SyncTabManager manager, Context context, String fileKey) {
        this.manager = manager;
        this.context = context;
        this.fileKey = fileKey;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return doUpload();
    }
    
    @Override
    protected final void onPostExecute(Object result) {
        Integer resultCode = (Integer) result;
        if (-1 == resultCode) {
            SyncTabManager.showToast(context, R.string.sync_tab_connect_server_error);
        }
        else if (3 == resultCode) {
            SyncTabManager.showToast(context, R.string.sync_tab_upload_tab_success);
        }
        else if (4 == resultCode) {
            SyncTabManager.showToast(context, R.string.sync_tab_upload_tab_fail);
        }
    }
    
    /**
     * Fetches the server version, then uploads the tabs.
     * @return the upload result code, or -1 when the server can't be reached
     */
    private Integer doUpload() {
        try {
            SyncRequestBuilder builder = SyncRequestBuilder.getInstance();
            String jsonString = builder.buildBaseRequest();
            String dnldVerJson = TabSyncUtils.postData(new URL(SyncTabManager.versionUrl), jsonString.getBytes(),
                    1);
            // A null reply, a missing version key or a malformed url all end in -1. Unlike the
            // download, version 0 is passed on as it is.
            if (dnldVerJson != null) {
                JSONObject versionJson = new JSONObject(dnldVerJson);
                int version = versionJson.getInt("version");
                //upload tab operation
                
                return SyncTabManager.uploadTabs(version, fileKey);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return -1;
    }
}
