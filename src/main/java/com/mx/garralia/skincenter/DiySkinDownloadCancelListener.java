/*
 * Dismisses the dialog on its button press and changes nothing else: no diyskin row is touched and
 * no task is submitted.
 */
package com.mx.garralia.skincenter;

import android.content.DialogInterface;

final class DiySkinDownloadCancelListener implements DialogInterface.OnClickListener {

	private DiySkinView diyView;

	DiySkinDownloadCancelListener(DiySkinView dsv) {
		diyView = dsv;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
