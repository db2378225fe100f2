package com.mx.garralia.readmode;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.mx.cyvonor.JsInterface;
import com.mx.cyvonor.LocalJsCode;

/**
 * The "readdetect" JS object: its script (after readutils and readmobile/readpc) reports a page
 * that has readable content, with the content and the next page's address.
 */
public class ReadModeDetectJsObj extends LocalJsCode implements JsInterface.JsObject {
    /**
     * Bound to the main looper whatever thread builds this object.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private ReadingModeListener listener = null;

    public ReadModeDetectJsObj(String jsName, Context con) {
        super(jsName, con);
    }

    public void setReadModeDetectListener(ReadingModeListener l) {
        listener = l;
    }

    @JavascriptInterface
    public void onReadingMode(final String htmlBody, final String nextPageUrl) {
        // JavaScript bridge calls arrive on a WebView background thread. Posting to the main
        // looper lets the listener touch views. The listener field is read when the post runs, so
        // a listener set in between is the one that gets the call.
        handler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onReadingMode(htmlBody, nextPageUrl);
                }
            }
        });
    }
}
