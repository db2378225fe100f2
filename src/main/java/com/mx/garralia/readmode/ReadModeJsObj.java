package com.mx.garralia.readmode;

import android.os.Bundle;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.mx.cyvonor.JsInterface;
import com.mx.cyvonor.JsObjectDefine;

/**
 * The "readmode" JS object of read.html: the page reads the text to show from it, and its actions
 * reach the activity as ReadModeHandler messages.
 */
final class ReadModeJsObj implements JsInterface.JsObject {

    private ReadModeActivity activity;

    private ReadModeHandler handler;

    ReadModeJsObj(ReadModeActivity activity, ReadModeHandler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public String getObjectName() {
        return JsObjectDefine.JS_OBJECT_READ_MODE_READ_HTML;
    }

    @JavascriptInterface
    public String getTitle() {
        return activity.mTitle;
    }

    /**
     * The content the next addPage call shows.
     */
    @JavascriptInterface
    public String getBody() {
        return activity.mPageBody;
    }

    @JavascriptInterface
    public boolean isNightMode() {
        return activity.mNightMode;
    }

    @JavascriptInterface
    public void changeColorMode() {
        // Bridge calls run off the UI thread. Sending a message leaves the work to the thread of
        // the handler's looper.
        handler.sendEmptyMessage(102);
    }

    @JavascriptInterface
    public void saveFontSize(String size) {
        // The size string is passed as given, unchecked. The handler must read it under the same
        // "readmode_font_size" key.
        Message msg = handler.obtainMessage(103);
        Bundle data = new Bundle();
        data.putString("readmode_font_size", size);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    @JavascriptInterface
    public void pageDown() {
        // Nothing is sent back to the page; the call returns before the handler acts.
        handler.sendEmptyMessage(104);
    }
}
