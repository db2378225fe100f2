/*
 * Tracks downloadable resources in preferences under keys built from a resource key: "res.<key>"
 * holds the local path, "res.<key>.url" the source URL and "res.<key>.ver" the version number.
 * download runs a ContentLoader with an UpdateXmlHandler on the task executor. downloadResource
 * fetches bytes into a .tmp file beside the local path and hands it to notifyResourceDownloaded,
 * which passes the temp and target paths to ResourceInstaller.install and then broadcasts the
 * RES_DOWNLOAD action. The singleton registers for that action in init and reacts to the
 * "newnavigation" resource by giving its stored file to BackgroundPainter. init must run before
 * download or onReceiveAction, since both use the context it stores.
 */
package com.mx.garralia;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.mx.garralia.util.BackgroundPainter;
import com.mx.garralia.common.ResourceInstaller;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.task.ContentLoader;
import com.mx.braretro.MxActionReceiver;
import com.mx.braretro.MxBroadcastManager;
import com.mx.braretro.TaskExecutor;
import com.mx.calnovan.UrlUtil;
import com.mx.garralia.util.HttpClient2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 *         资源下载管理类
 */
public final class ResourceManager implements MxActionReceiver {
    // 是否强制更新
    boolean forceUpdate = true;

    /**
     * Set only by init; null until then, and download and onReceiveAction both read it.
     */
    Context context;
    
    private static ResourceManager instance = null;
    private UpdateXmlHandler downloadCallback = null;

    private ResourceManager() {
    }

    /**
     * 保存资源的本地路径和下载地址
     *
     * @return 完整路径名
     */
    static String saveResourcePath(String key, String url) {
        // The key is prefixed to the file name with no separator: if toFileName returns "a.png"
        // for key "logo", the path is resourceDir + "/logoa.png".
        String fileName = UrlUtil.toFileName(url);
        String path = AppConfig.resourceDir + "/" + key + fileName;
        // Both entries are rewritten on every call, so a later URL for the same key replaces the
        // earlier path and URL.
        BrowserPreferences.getInstance().putString("res." + key, path);
        BrowserPreferences.getInstance().putString("res." + key + ".url", url);
        return path;
    }

    static void notifyResourceDownloaded(String key, String path, String target) {
        // The action string must match the one init registers and onReceiveAction checks, or the
        // broadcast reaches no handler here.
        Intent intent = new Intent("com.mx.garralia.RES_DOWNLOAD");
        intent.putExtra("resource", key);
        // The install call returns before the broadcast is sent, so onReceiveAction reads the
        // resource only after the install step.
        ResourceInstaller.install(path, target);
        String info = key + "  :" + path + "  :" + target + " success";
        MxBroadcastManager.getInstance().sendBroadcast(intent);
    }

    /**
     * Fetches the resource into a temporary file beside its local path; a failed fetch leaves the
     * old file in place and sends nothing.
     */
    static void downloadResource(String key, String url, String localPath) {
        byte[] data = HttpClient2.fetchBytes(url);
        if (data == null) {
            return;
        }
        // Writing to a side file keeps localPath untouched while writing; an IOException returns
        // before any install or broadcast.
        String tempPath = localPath + ".tmp";
        try {
            FileOutputStream out = new FileOutputStream(tempPath);
            out.write(data);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        notifyResourceDownloaded(key, tempPath, localPath);
    }

    public static boolean isSdcardValid() {
        // True only for the exact MEDIA_MOUNTED state; a read-only mount reports a different state
        // and gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Stored under the same "res.<key>.ver" key that isNewerVersion reads.
     */
    static void saveVersion(String key, int verNum) {
        BrowserPreferences.getInstance().putInt("res." + key + ".ver", verNum);
    }

    public final void init(Context context) {
    	// Registration makes this instance the handler for the RES_DOWNLOAD action sent by
    	// notifyResourceDownloaded.
    	this.context =context;
    	//注册下载广播
    	MxBroadcastManager.getInstance().registerListener(
    			"com.mx.garralia.RES_DOWNLOAD", this);
    }

	public static ResourceManager getInstance() {
        if (instance == null) {
            instance = new ResourceManager();
        }
        return instance;
    }

    /**
     * 判断是否是新版本的资源文件
     * 
     * @param key
     *            资源的KEY名字
     * @param verNum
     *            版本号
     * @return true有新版本 false 没有新版本
     */
    public static boolean isNewerVersion(String key, int verNum) {
        // A key with no saved version reads as 0, so any positive verNum counts as newer; with 3
        // stored, verNum 3 gives false and verNum 4 gives true.
        int localVersion = BrowserPreferences.getInstance().getInt("res."
                + key + ".ver", 0);
        String versionInfo = "ver: " + verNum + "  oldver: " + localVersion;
        return verNum > localVersion;
    }

    public final void download(String url, boolean force) {
        // forceUpdate is shared instance state, so each download call overwrites the flag the
        // previous call set.
        forceUpdate = force;
        UpdateXmlHandler handler = new UpdateXmlHandler(this);
        // The loader runs on the executor, so download returns before any content arrives.
        ContentLoader contentLoader = new ContentLoader(context, url, handler);
        TaskExecutor.getInstance().execute(contentLoader);
    }

    /**
     * 获取资源更新文件
     * 
     * @param key
     *            资源的名字
     * @return 完整路径名
     */
    public static String getResourcePath(String key) {
        // Null when saveResourcePath has never been called for this key.
        return BrowserPreferences.getInstance().getString("res." + key, null);
    }

    @Override
    public final void onReceiveAction(Context context, Intent intent) {
        if(intent.getAction().equals("com.mx.garralia.RES_DOWNLOAD")) {
            String resourcename = intent.getStringExtra("resource");
            // Broadcasts without a resource extra, or with an empty one, are ignored.
            if (resourcename != null && !"".equals(resourcename)) {
                String receiveInfo = "onReceiveAction "+resourcename;
                // Only "newnavigation", compared after trimming whitespace, triggers work here.
                if (resourcename.trim().equals("newnavigation")) {
                    // The path comes from the preference written by saveResourcePath, not from the
                    // intent.
                    String path = ResourceManager.getInstance().getResourcePath("newnavigation");
                    File file = new File(path);
                    // Only an existing regular file is passed on; a directory or missing file is
                    // skipped silently.
                    if (file.isFile() && file.exists()) {
                        try {
                            InputStream in = new FileInputStream(file);
                            // BackgroundPainter receives the open stream together with the context
                            // stored by init.
                            BackgroundPainter.saveNavigationPage(in,this.context);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
