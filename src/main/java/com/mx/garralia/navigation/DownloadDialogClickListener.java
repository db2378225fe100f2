/*
 * Acts on the choice made in a download-or-open confirmation dialog for a file offered by the
 * app-center WebView. Every request detail is captured at construction. Choice 0 passes them to
 * DownloadManager.startDownload. Choice 1 sends the URL and MIME type to any activity that can
 * view them. Any other value does nothing.
 */
package com.mx.garralia.navigation;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.mx.garralia.download.DownloadManager;

/*
 * 点击下载或打开确认对话框结果触发
 */
final class DownloadDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Request details copied in at construction: mimeHint goes only to the download path, and
     * mimeType only to the open path.
     */
    private MxAppCenterActivity4JSWebView webView;
    private String url;
    private String userAgent;
    private String contentDisposition;
    private String mimeHint;
    private long contentLength;
    private String mimeType;

    DownloadDialogClickListener(
            MxAppCenterActivity4JSWebView webView,
            String url,
            String userAgent,
            String contentDisposition,
            String mimeHint,
            long contentLength,
            String mimeType){
        this.webView = webView;
        this.url = url;
        this.userAgent = userAgent;
        this.contentDisposition = contentDisposition;
        this.mimeHint = mimeHint;
        this.contentLength = contentLength;
        this.mimeType = mimeType;

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch(which){
            // Dialog buttons report negative which values, so only the list-item choices 0 and 1
            // trigger an action here.
            case 0:
                //下载
                DownloadManager.startDownload(
                        webView,
                        url, userAgent,
                        contentDisposition,
                        mimeHint, contentLength);
                break;

            case 1:

                //打开
                try{
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(url), mimeType);
                    webView.startActivity(intent);
                }catch(ActivityNotFoundException ex){
                    ex.getMessage();
                    ex.fillInStackTrace();
                }
                break;
            default :
                break;
        }
    }
}
