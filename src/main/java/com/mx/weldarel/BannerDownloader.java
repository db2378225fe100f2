/*
 * Downloads a file for a BannerView on a background thread while the banner's horizontal progress
 * dialog, created here, shows the progress. Cancelling that dialog sets the cancelled flag, which
 * DownloadTask checks between reads. Each download call resets the flag and starts a new
 * DownloadTask. Connections go through an HTTP proxy when the banner asks for one, and files are
 * written under cacheDir.
 */
package com.mx.weldarel;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

public final class BannerDownloader implements DialogInterface.OnCancelListener {

    final BannerView banner;
    boolean cancelled;
    String cacheDir;

    public BannerDownloader(BannerView banner, String cachedir) {
        this.banner = banner;
        this.cacheDir = null;
        this.cancelled = false;
        this.banner.progressDialog = new ProgressDialog(banner.getContext());
        this.banner.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.banner.progressDialog.setIndeterminate(false);
        this.banner.progressDialog.setCancelable(true);
        this.banner.progressDialog.setOnCancelListener(this);

        cacheDir = cachedir;
        // A null or empty directory falls back to the default cache path on external storage.
        if (TextUtils.isEmpty(cacheDir))
            cacheDir = "/sdcard/cache/";
        if (cacheDir.lastIndexOf('/') != cacheDir.length())
            cacheDir += '/';
        File f = new File(cacheDir);
        if (!f.exists()) {
            // Creates the directory and any missing parents.
            f.mkdirs();
        }
    }

    public final void download(String url) {
        cancelled = false;
        new Thread(new DownloadTask(this, url)).start();
    }

    /**
     * Returns null if opening fails, so callers get a null connection rather than an exception.
     */
    public final HttpURLConnection openConnection(URL url) {
        HttpURLConnection conn = null;
        try {
            if (banner.useProxy()) {
                conn = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80)));
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return conn;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The download thread reads this flag between chunks and stops at the next check.
        cancelled = true;
    }
}
