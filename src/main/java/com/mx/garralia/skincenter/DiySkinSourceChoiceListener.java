package com.mx.garralia.skincenter;

import android.content.DialogInterface;

/**
 * Choice 0 takes a photo with the camera, choice 1 picks one from the gallery.
 */
final class DiySkinSourceChoiceListener implements DialogInterface.OnClickListener {

	private DiySkinView diyView;

	DiySkinSourceChoiceListener(DiySkinView dsv) {
		diyView = dsv;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Any choice other than 0 opens the gallery, so the dialog's items must list the camera
		// first.
		if (which == 0) {
			diyView.imageLoader.takePhoto();
		} else {
			diyView.imageLoader.pickFromGallery();
		}
	}
}
