package com.mx.garralia.addons;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.TabEventListener2;
import com.mx.braretro.MxActivity;

import java.util.HashMap;

public final class TabViewExPoint extends BaseAddonPoint {

    public TabViewExPoint() {
	  super();
	}
    
    public final MxBrowserClientView createClientView(MxActivity mxactivity,
            TabEventListener2 tabeventlistener2) {
        AndroidAddon androidaddon = (AndroidAddon) addon;
        View view = androidaddon.createView(getMainViewName());
        return new TabViewExPoint$BrowserClientViewWrapper(mxactivity,
                view, androidaddon.getName(), tabeventlistener2);
    }

    public final void execute(Context context, HashMap hashmap) {
       String s = buildUrl();
       Intent intent = new Intent("com.mx.garralia.OPEN_CURRENT");
       intent.setData(Uri.parse(s));
       intent.setClass(context, MxBrowserActivity.class);
       intent.putExtra("appid", "com.mx.garralia.local");
       context.startActivity(intent);
    }

    public final String buildUrl() {
        return (new StringBuilder("mx://")).append(addon.getPackageId())
                .append("/").append(getMainViewName()).toString();
    }

    public final String getMainViewName() {
        // The addon must be an AndroidAddon, or this cast throws.
        ApplicationInfo applicationinfo = ((AndroidAddon) addon).appInfo;
        String s = null;
        if (applicationinfo.metaData != null)
            s = applicationinfo.metaData.getString("main_view_ex");
        // Missing metadata or an empty main_view_ex throws IllegalStateException, so buildUrl,
        // execute and createClientView all fail for such an addon.
        if (TextUtils.isEmpty(s))
            throw new IllegalStateException("implement tab view not set");
        else
            return s;
    }
}
