/*
 * Downloads a page's touch icon and saves its bytes into one quick-dial record. When the WebView
 * reports the icon URL, a background thread fetches it by HTTP GET, buffers the whole body and
 * writes it to the "icon" column through QuickDialDbWrapper.
 */
package com.mx.garralia.navigation;

import android.content.ContentValues;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class TouchIconChromeClient extends WebChromeClient {

    /**
     * Id of the quick-dial row whose icon is updated, fixed per client.
     */
    private int quickDialId;

    TouchIconChromeClient(int quickDialId){
        this.quickDialId = quickDialId;
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view,
                                       final String url, boolean precomposed) {
        // The icon is fetched off the UI thread, where this is called.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    URL Url = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) Url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(20000);
                    InputStream inStream = conn.getInputStream();
                    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    // Reads 1024-byte chunks until read returns -1; a 2500-byte icon takes reads
                    // of 1024, 1024 and 452.
                    while( (len = inStream.read(buffer)) != -1 ){
                        outStream.write(buffer, 0, len);
                    }
                    inStream.close();
                    byte[] data = outStream.toByteArray();
                    outStream.close();

                    ContentValues values = new ContentValues();
                    values.put("icon", data);
                    QuickDialDbWrapper.updateQuickDialById(values, quickDialId);
                }catch(Exception e){
                    // Any failure is only printed, leaving the stored icon unchanged.
                    e.printStackTrace();
                }
            }
        }).start();
        // Runs as soon as the thread starts, without waiting for the download.
        super.onReceivedTouchIconUrl(view, url, precomposed);
    }
}
