/*
 * Dismisses the dialog on its button press and does nothing else, so no diyskin row changes and no
 * task starts.
 */
package com.mx.garralia.skincenter;

import android.content.DialogInterface;

final class DiyPicDownloadCancelListener implements DialogInterface.OnClickListener {

	private DiySkinView diyView;

	DiyPicDownloadCancelListener(DiySkinView dsv) {
		diyView = dsv;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
