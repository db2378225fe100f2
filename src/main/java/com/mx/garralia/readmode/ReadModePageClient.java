/*
 * When a source page finishes loading, injects the script bundles used for read-mode extraction.
 * The helpers go first, then a mobile or desktop content parser chosen by the page's host, then
 * the next-page finder.
 */
package com.mx.garralia.readmode;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mx.garralia.util.FileCopier;
import com.mx.cyvonor.JsInterface;

import java.net.MalformedURLException;
import java.net.URL;

final class ReadModePageClient extends WebViewClient {

    private ReadModeActivity activity;

    ReadModePageClient(ReadModeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // 注入一些辅助的js方法
        JsInterface.getInstance().runJsCodeWithName(view, "readutils");

        // 注入获取解析页面正文js方法
        URL pageURL = null;
        try {
            pageURL = new URL(url);
            if (FileCopier.isMobileHost(pageURL.getHost())) {
                JsInterface.getInstance().runJsCodeWithName(view, "readmobile");
            } else {
                JsInterface.getInstance().runJsCodeWithName(view, "readpc");
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // 注入获取下一页地址的js方法
        JsInterface.getInstance().runJsCodeWithName(view, "readnext");
    }

}
