package com.mx.garralia.addons;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.mx.garralia.MxBrowserActivity;

final class MarketClickListener implements View.OnClickListener
{
    private ExistsAddonsAdapter adapter;
    
    MarketClickListener(ExistsAddonsAdapter adapter) {
        this.adapter = adapter;
    }
    
    public final void onClick(View v) {
        Intent mxPageLoader = new Intent("com.mx.garralia.OPEN_IN_NEW");
        // setClass makes the intent explicit, so the action alone does not choose the target.
        mxPageLoader.setClass(adapter.view.getActivity(), MxBrowserActivity.class);
        mxPageLoader.setData(Uri.parse("mx://addons/market"));
        mxPageLoader.putExtra("appid", "com.mx.garralia.local");
        adapter.view.getActivity().startActivity(mxPageLoader);
    }
}
