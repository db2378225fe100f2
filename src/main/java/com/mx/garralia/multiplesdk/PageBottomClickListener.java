/*
 * Forwards a click to the activity's handleCommand with the page_gobottom command id and no extra
 * argument, leaving the scrolling to the activity.
 */
package com.mx.garralia.multiplesdk;

import android.view.View;

import com.mx.garralia.free.mx200000008316.R;

final class PageBottomClickListener implements View.OnClickListener {
    private MxWebClientView webClientView;

    PageBottomClickListener(final MxWebClientView clientView) {
        this.webClientView = clientView;
    }

    @Override
    public final void onClick(final View view) {
        this.webClientView.getActivity().handleCommand(R.id.page_gobottom, null);
    }
}
