/*
 * Receives next-page URLs found by the "nextpage" script object and passes them on to the owning
 * view.
 */
package com.mx.garralia.multiplesdk;

import com.mx.cyvonor.JsInterface;
import com.mx.cyvonor.NextPage;

final class NextPageHandler implements NextPage.NextPageListener {
    private MxWebClientViewV8 webClientView;

    /**
     * Creating the handler registers it with the script object.
     */
    public NextPageHandler(final MxWebClientViewV8 webClientView) {
        this.webClientView = webClientView;
        ((NextPage) JsInterface.getInstance().getJsObject("nextpage")).setNextPageListener(this);
    }

    @Override
    public final void onFoundNextPage(final String nextPageUrl) {
        // The URL is stored on the view first, then reported along with whether this view is
        // currently shown.
        webClientView.nextPageUrl = nextPageUrl;
        webClientView.getClientViewListener().onNextPageFound(nextPageUrl, webClientView.getActivity().getViewManager().isCurrentView(webClientView));
    }
}
