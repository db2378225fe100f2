/*
 * doInBackground walks every diyskin row and skips those whose source is not the recommend source.
 * For each remaining row it gathers the column changes into one ContentValues and writes them with
 * a single update. The cursor is closed in finally, even when a fetch throws. A single broadcast
 * follows the whole walk, and only when at least one row was updated.
 */
package com.mx.garralia.skincenter;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.mx.garralia.AppConfig;
import com.mx.garralia.util.BackgroundPainter;
import com.mx.braretro.MxAsyncTask;

import java.io.File;

/**
 * Fetches what the recommended pictures lack: the thumbnail, and the picture itself once its
 * download was asked for. Files are named after the row id. The skin center reloads the grid on
 * the refresh broadcast sent when a row changed.
 */
final class DiyPicsLoadTask extends MxAsyncTask {

	private DiySkinView diyView;

	DiyPicsLoadTask(DiySkinView dsv) {
		super(8388619, (byte) 0);
		diyView = dsv;
	}

	@Override
	protected final void doInBackground() {
		boolean changed = false;
		Cursor cursor = DiySkinDao.queryAll();
		try {
			while (cursor.moveToNext()) {
				if (cursor.getInt(cursor.getColumnIndexOrThrow("source")) != DiySkinItem.SOURCE_RECOMMEND) {
					continue;
				}
				int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
				String thumbnailPath = cursor.getString(cursor.getColumnIndexOrThrow("thumbnailPath"));
				String thumbnailUrl = cursor.getString(cursor.getColumnIndexOrThrow("thumbnailUrl"));
				String url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
				int downloadState = cursor.getInt(cursor.getColumnIndexOrThrow("downloadState"));
				// Both files share this base; for row 12 the files are recommend_12_thumb.png and
				// recommend_12.png in the DIY skin directory.
				String base = AppConfig.diySkinDir + "recommend_" + id;
				ContentValues values = new ContentValues();
				// A thumbnail is fetched when none is recorded or its file is gone, and only if a
				// thumbnail URL is known. A failed load leaves the row unchanged, so a later run
				// tries again.
				if ((thumbnailPath == null || !new File(thumbnailPath).exists()) && thumbnailUrl != null) {
					Bitmap thumbnail = BackgroundPainter.loadBitmap(thumbnailUrl);
					if (thumbnail != null) {
						BackgroundPainter.saveBitmap(thumbnail, base + "_thumb.png");
						values.put("thumbnailPath", base + "_thumb.png");
					}
				}
				// Only a requested download is fetched. Once the picture is saved and fitted, the
				// row gets its path and STATE_DOWNLOADED; a failed load keeps STATE_REQUESTED.
				if (downloadState == DiySkinItem.STATE_REQUESTED && url != null) {
					Bitmap picture = BackgroundPainter.loadBitmap(url);
					if (picture != null) {
						BackgroundPainter.saveBitmap(picture, base + ".png");
						DiySkinView.downsampleToScreen(diyView, base + ".png");
						values.put("path", base + ".png");
						values.put("downloadState", DiySkinItem.STATE_DOWNLOADED);
					}
				}
				// Rows where nothing was fetched are not written.
				if (values.size() > 0) {
					DiySkinDao.updateById(id, values);
					changed = true;
				}
			}
		} finally {
			cursor.close();
		}
		if (changed) {
			diyView.activity.sendBroadcast(new Intent("skin_center_refresh_data_broadcast"));
		}
	}
}
