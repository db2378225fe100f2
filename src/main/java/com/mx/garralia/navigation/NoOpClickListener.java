/*
 * Dialog click listener whose onClick does nothing, leaving only the dialog's own behaviour on a
 * click.
 */
package com.mx.garralia.navigation;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {

    private MxAppCenterActivity4JSWebView webView;

    NoOpClickListener(MxAppCenterActivity4JSWebView webView){
        this.webView = webView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //不做任何处理
    }
}
