/*
 * Builds the new-task panel: the download_new_task_view layout is inflated through the
 * MxActivity's inflater service and added to this view.
 */
package com.mx.garralia.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.util.BackgroundPainter;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxClientView;
import com.mx.braretro.SkinManager;

final class NewTaskPanel extends MxClientView {
	private DownloadActivity activity;

	public NewTaskPanel(DownloadActivity activity, Context context,
			MxActivity mxActivity) {
		super(context, mxActivity);
		this.activity = activity;
		LinearLayout root = (LinearLayout) ((LayoutInflater) mxActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.download_new_task_view, null);
		// Night mode takes list_bg_night from this view's own resources. Otherwise SkinManager
		// supplies both the skin resources and the id it maps from list_bg, so the skin can
		// replace the background.
		if (BrowserPreferences.getInstance().nightModeEnabled) {
					BackgroundPainter.setBackground(getResources(), R.drawable.list_bg_night, this);
				} else {
					BackgroundPainter.setBackground(SkinManager.getInstance().getSkinResources(), SkinManager
							.getInstance().getSkinResourceId(R.drawable.list_bg), this);
				}
		addView(root);
	}
}
