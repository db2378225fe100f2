/*
 * Opens the clicked sync tab's url in a new tab, reading the url from the row's displayed text
 * rather than from the tabs list.
 */
package com.mx.garralia.tabsync;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mx.garralia.free.mx200000008316.R;

final class TabItemClickListener implements AdapterView.OnItemClickListener {

    private MxSyncTabClientView clientView;
    
    TabItemClickListener(MxSyncTabClientView clientView){
        this.clientView = clientView;
    }

    @Override
    public final void onItemClick(AdapterView arg0, View arg1, int arg2, long arg3) {
        TextView tab_url = (TextView) arg1.findViewById(R.id.sync_tab_url);
        CharSequence strUrl = tab_url.getText();
        if (TextUtils.isEmpty(strUrl) || arg3 == 0) // ignore the empty item(no
                                                    // sync tab item)
            return;
        clientView.openNewUrl(strUrl.toString(), true);
    }

}
