/*
 * doInBackground does the file and database work off the UI thread and returns the new item;
 * onPostExecute then selects it through DiySkinView on the UI thread.
 */
package com.mx.garralia.skincenter;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.mx.garralia.util.BackgroundPainter;

import java.io.File;

/**
 * Fits the cropped picture to the screen, stores it with a thumbnail as a new diyskin row and
 * then makes it the wallpaper.
 */
final class ApplyDiyWallpaperTask extends AsyncTask<String, Void, DiySkinItem> {

	private DiySkinView diyView;

	ApplyDiyWallpaperTask(DiySkinView dsv) {
		diyView = dsv;
	}

	@Override
	protected final DiySkinItem doInBackground(String... paths) {
		// Only the first path is used.
		String path = paths[0];
		DiySkinView.downsampleToScreen(diyView, path);
		String thumbnailPath = null;
		Bitmap thumbnail = DiySkinView.loadThumbnail(diyView, path);
		if (thumbnail != null) {
			// The thumbnail sits next to the picture: /x/pic.jpg gives /x/pic_thumb.png.
			thumbnailPath = path.substring(0, path.lastIndexOf('.')) + "_thumb.png";
			BackgroundPainter.saveBitmap(thumbnail, thumbnailPath);
		}
		DiySkinItem item = new DiySkinItem();
		// The row id is narrowed to int; thumbnailPath stays null when no thumbnail could be made.
		item.id = (int) DiySkinDao.insert(new File(path).getName(), path, thumbnailPath, null, null,
				DiySkinItem.SOURCE_USER, false, DiySkinItem.STATE_DOWNLOADED);
		item.imagePath = path;
		return item;
	}

	@Override
	protected final void onPostExecute(DiySkinItem item) {
		DiySkinView.selectSkin(diyView, item);
	}
}
