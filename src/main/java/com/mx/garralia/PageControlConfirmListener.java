/*
 * Applies the page-control dialog's two checkboxes. It stores them as page_up_down and
 * page_up_down_volume and copies them into BrowserPreferences' sideToolbarEnabled and
 * volumeKeyPaging fields. For an MxWebClientView tab it also shows or hides the page_control view.
 */
package com.mx.garralia;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.multiplesdk.MxWebClientView;
import com.mx.garralia.preferences.BrowserPreferences;

final class PageControlConfirmListener implements DialogInterface.OnClickListener {
	private CheckBox pageUpDownBox;
	private CheckBox volumeBox;
	private MxBrowserActivity activity;
	private BrowserTab target;

	PageControlConfirmListener(MxBrowserActivity activity, CheckBox pageUpDownBox, CheckBox volumeBox, BrowserTab target) {
		this.activity = activity;
		this.pageUpDownBox = pageUpDownBox;
		this.volumeBox = volumeBox;
		this.target = target;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		BrowserPreferences.getInstance().putBoolean("page_up_down", pageUpDownBox.isChecked());
		BrowserPreferences.getInstance().putBoolean("page_up_down_volume", volumeBox.isChecked());
		// The fields are read back from the keys just written, so they match the checkboxes.
		BrowserPreferences.getInstance().sideToolbarEnabled = BrowserPreferences.getInstance().getBoolean("page_up_down", false);
		BrowserPreferences.getInstance().volumeKeyPaging = BrowserPreferences.getInstance().getBoolean("page_up_down_volume", false);
		if (target instanceof MxWebClientView) {
			View view = activity.findViewById(R.id.page_control);
			// Hiding uses INVISIBLE, which keeps the layout space; when showing and the view does
			// not exist yet, the tab builds it with setupSideToolbar.
			if (pageUpDownBox.isChecked() == false) {
				if (view != null) {
					view.setVisibility(View.INVISIBLE);
					return;
				}
			} else {
				if (view != null) {
					view.setVisibility(View.VISIBLE);
				} else {
					((MxWebClientView) target).setupSideToolbar();
				}
			}
		}
	}
}
