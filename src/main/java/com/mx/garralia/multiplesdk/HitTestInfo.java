/*
 * Context-menu info carrying a WebView hit test result, filled in through its public field.
 */
package com.mx.garralia.multiplesdk;

import android.view.ContextMenu;
import android.webkit.WebView;

public final class HitTestInfo implements ContextMenu.ContextMenuInfo {
    public WebView.HitTestResult hitTestResult;

    HitTestInfo() {
    }
}
