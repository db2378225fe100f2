/*
 * Keeps the label row and the active skin page in step when the pager moves. It highlights the
 * target page's label, then activates that page's view without moving the pager again.
 */
package com.mx.garralia.skincenter;

import com.mx.garralia.widget.PageChangeListener;

final class PicSelectListener implements PageChangeListener {
    private MxSkinCenterClientView view;

    PicSelectListener(MxSkinCenterClientView skinCenterClientView) {
        view = skinCenterClientView;
    }

    @Override
    public final void onPageChanged(int oldPage, int targetPage) {
    	MxSkinCenterClientView.selectLabel(view, targetPage);
    	view.viewManager.activatePage(targetPage);
    }
}
