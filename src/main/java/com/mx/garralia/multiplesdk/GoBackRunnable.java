/*
 * Runnable that calls goBack on the stored web client view whenever it is run.
 */
package com.mx.garralia.multiplesdk;

final class GoBackRunnable implements Runnable {
    private MxWebClientView webClientView;

    GoBackRunnable(final MxWebClientView clientView) {
        this.webClientView = clientView;
    }

    @Override
    public final void run() {
        this.webClientView.goBack();
    }
}
