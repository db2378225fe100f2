package com.mx.garralia.readmode;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.mx.cyvonor.JsInterface;
import com.mx.cyvonor.LocalJsCode;

/**
 * The "readnext" JS object: its script runs on the page being parsed for read mode (after
 * readutils and readmobile/readpc) and reports the page's content and the next page's address.
 */
public class ReadModeNextJsObj extends LocalJsCode implements JsInterface.JsObject {
    private Handler handler = new Handler(Looper.getMainLooper());
    private ReadingModeListener listener = null;

    public ReadModeNextJsObj(String jsName, Context con) {
        super(jsName, con);
    }

    public void setReadModeNextListener(ReadingModeListener l) {
        listener = l;
    }

    @JavascriptInterface
    public void onReadingMode(final String htmlBody, final String nextPageUrl) {
        handler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onReadingMode(htmlBody, nextPageUrl);
                }
            }
        });
    }
}
