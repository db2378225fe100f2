/*
 * On a tap, opens MxAppCenterActivity4JS from the MxAddActivity it was built with. It then
 * finishes that activity, so Back does not return to it, and records UI-tap statistics.
 */
package com.mx.garralia.navigation;

import android.content.Intent;
import android.view.View;

import com.mx.garralia.statistics.StatisticsManager;

final class AddActivityClickListener implements View.OnClickListener {

    private MxAddActivity activity;

    AddActivityClickListener(MxAddActivity activity){
        this.activity=activity;
    }


    @Override
    public void onClick(View v) {
        final Intent addActity = new Intent(activity, MxAppCenterActivity4JS.class);
        activity.startActivity(addActity);
        activity.finish();
        StatisticsManager.getInstance().recordUiTap(16, 2);
        StatisticsManager.getInstance().recordUiTap(16, 2);

    }
}
