/*
 * The click updates the row, shows the toast and submits the task in that order, so the requested
 * state is stored before DiyPicsLoadTask runs.
 */
package com.mx.garralia.skincenter;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.widget.Toast;

import com.mx.garralia.free.mx200000008316.R;
import com.mx.braretro.TaskExecutor;

/**
 * Marks the recommended picture for download and starts the task that fetches it.
 */
final class DiyPicDownloadConfirmListener implements DialogInterface.OnClickListener {

	private DiySkinView diyView;
	private DiySkinItem skinItem;

	DiyPicDownloadConfirmListener(DiySkinView dsv, DiySkinItem item) {
		diyView = dsv;
		skinItem = item;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		ContentValues values = new ContentValues();
		values.put("downloadState", DiySkinItem.STATE_REQUESTED);
		// Only downloadState changes, on the row matched by the item's id.
		DiySkinDao.updateById(skinItem.id, values);
		Toast.makeText(diyView.activity, R.string.start_download_tip, Toast.LENGTH_SHORT).show();
		// The task receives the view, not the item.
		TaskExecutor.getInstance().submit(new DiyPicsLoadTask(diyView));
	}
}
