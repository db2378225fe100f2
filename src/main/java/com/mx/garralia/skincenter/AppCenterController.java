package com.mx.garralia.skincenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Gives the thumbnail shown in a DIY cell.
 */
public final class AppCenterController {

	private DiySkinView diyView;

	AppCenterController(DiySkinView dsv) {
		diyView = dsv;
	}

	/**
	 * The built-in picture keeps its raw resource id as thumbnail path; the others a file. Null
	 * when there is none yet.
	 */
	final Bitmap getThumbnail(DiySkinItem item) {
		if (item.thumbnailPath == null) {
			return null;
		}
		// For the built-in picture the path holds a decimal resource id. A non-numeric value makes
		// parseInt throw NumberFormatException.
		if (item.source == DiySkinItem.SOURCE_DEFAULT) {
			return BitmapFactory.decodeResource(diyView.activity.getResources(),
					Integer.parseInt(item.thumbnailPath));
		}
		// A missing or unreadable file gives null, which DiySkinCursorAdapter shows as the default
		// icon.
		return BitmapFactory.decodeFile(item.thumbnailPath);
	}
}
