/*
 * Ends text selection mode when the watched view loses focus; gaining focus, or losing it outside
 * selection mode, changes nothing.
 */
package com.mx.garralia.multiplesdk;

import android.view.View;

final class SelectTextFocusListener implements View.OnFocusChangeListener {
    private MxWebClientView webClientView;

    SelectTextFocusListener(final MxWebClientView clientView) {
        this.webClientView = clientView;
    }

    @Override
    public final void onFocusChange(final View view, final boolean b) {
        if (!b && this.webClientView.isSelectTextMode()) {
            this.webClientView.cancelSelectTextMode();
        }
    }
}
