/*
 * Runs UI actions for the web client view on its creating thread. Message 102 carries a link URL
 * in its data under "url" and a context-menu item id in arg1; 104 switches the toolbar to read
 * mode and shows a guide tip; 103 sets the side toolbar's visibility or moves it back inside the
 * web view. Other message or item values have no effect.
 */
package com.mx.garralia.multiplesdk;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.mx.garralia.UserGuideTipManager;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.util.BackgroundPainter;

final class WebClientMessageHandler extends Handler {
    private MxWebClientView webClientView;

    WebClientMessageHandler(final MxWebClientView clientView) {
        // The no-argument Handler constructor binds to the creating thread's Looper, so this must
        // be built on a thread that has one.
        super();
        this.webClientView = clientView;
    }

    @Override
    public final void handleMessage(final Message msg) {
        switch (msg.what) {
            case 102:
                final String url = (String) msg.getData().get("url");
                final String tag = "url=" + url;
                // A missing or empty URL ends case 102 before any action.
                if (url == null || url.length() == 0) {
                    break;
                }
                switch (msg.arg1) {
                    case R.id.open_newtab_context_menu_id:
                        if (TextUtils.isEmpty(url)) {
                            break;
                        }
                        this.webClientView.openNewUrl(url, true);
                        return;
                    case R.id.open_newtab_background_context_menu_id:
                        if (TextUtils.isEmpty(url)) {
                            break;
                        }
                        // Unlike the plain new-tab case, this passes a third argument, and a
                        // background-open tip toast follows.
                        this.webClientView.openNewUrl(url, true, false);
                        Toast.makeText(this.webClientView.getActivity(), R.string.open_url_in_background_tip, Toast.LENGTH_SHORT).show();
                        return;
                    case R.id.open_newtab_wap_open:
                        if (TextUtils.isEmpty(url)) {
                            break;
                        }
                        // Opens a new tab with a fixed suffix appended to the URL as given.
                        this.webClientView.openNewUrl(url + "&_gate_=_mygate_", true);
                        return;
                    case R.id.copy_link_context_menu_id:
                        BackgroundPainter.copyToClipboard(this.webClientView.getContext(), (CharSequence) url);
                        this.webClientView.getActivity().showToastMessage(this.webClientView.getResources().getText(R.string.copied_to_clipboard));
                        return;
                }
                break;
            case 104:
                this.webClientView.changeToolbarReadmode();
                UserGuideTipManager.getInstance().showTip(524288);
                return;
            case 103:
                // For any orientation value other than 0, with a side toolbar present, visibility
                // follows full-screen mode: visible in full screen, invisible otherwise.
                if (BackgroundPainter.getScreenOrientation(this.webClientView.getContext()) != 0 && this.webClientView.mSideToolbar != null) {
                    if (this.webClientView.getActivity().isFullScreenMode()) {
                        this.webClientView.mSideToolbar.setVisibility(View.VISIBLE);
                        return;
                    }
                    this.webClientView.mSideToolbar.setVisibility(View.INVISIBLE);
                    return;
                }
                // Past this point the toolbar must exist and be enabled in preferences; otherwise
                // nothing happens.
                if (!BrowserPreferences.getInstance().sideToolbarEnabled || this.webClientView.mSideToolbar == null) {
                    return;
                }
                final int toolbarHeight = BrowserPreferences.getInstance().sideToolbarHeight;
                final int height = this.webClientView.mWv.getHeight();
                int savedY;
                // Orientation 0 uses the saved landscape offset, any other value the portrait one.
                if (BackgroundPainter.getScreenOrientation(this.webClientView.getContext()) == 0) {
                    savedY = BrowserPreferences.getInstance().landscapeY;
                } else {
                    savedY = BrowserPreferences.getInstance().portraitY;
                }
                // Move the side toolbar back inside the visible web view area
                if (toolbarHeight + savedY > height) {
                    // Clamps the offset so the toolbar's bottom meets the web view's bottom: with
                    // height 560 and toolbar 120, a saved 500 gives 620 > 560, so saveY becomes
                    // 440.
                    this.webClientView.saveY = height - toolbarHeight;
                    if (BackgroundPainter.getScreenOrientation(this.webClientView.getContext()) == 0) {
                        // The clamped offset goes both into the in-memory field and through putInt
                        // under the key for that orientation.
                        BrowserPreferences.getInstance().landscapeY = this.webClientView.saveY;
                        BrowserPreferences.getInstance().putInt("page_landscape_updown_y", this.webClientView.saveY);
                    } else {
                        BrowserPreferences.getInstance().portraitY = this.webClientView.saveY;
                        BrowserPreferences.getInstance().putInt("page_updown_y", this.webClientView.saveY);
                    }
                    // The old page_control view is removed before setupSideToolbar runs, so the
                    // previous toolbar does not stay in the layout.
                    final View viewWithTag = this.webClientView.findViewById(R.id.page_control);
                    if (viewWithTag != null) {
                        this.webClientView.removeView(viewWithTag);
                    }
                    this.webClientView.setupSideToolbar();
                    return;
                }
                // An offset that already fits leaves the toolbar untouched.
                break;
        }
    }
}
