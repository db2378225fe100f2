/*
 * Forwards a click to the activity's handleCommand with the page_down command id and no extra
 * argument, leaving the scrolling to the activity.
 */
package com.mx.garralia.multiplesdk;

import android.view.View;

import com.mx.garralia.free.mx200000008316.R;

final class PageDownClickListener implements View.OnClickListener {
    private MxWebClientView webClientView;

    PageDownClickListener(final MxWebClientView clientView) {
        this.webClientView = clientView;
    }

    @Override
    public final void onClick(final View view) {
        this.webClientView.getActivity().handleCommand(R.id.page_down, null);
    }
}
