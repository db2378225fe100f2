/*
 * A dialog button listener that keeps a reference to a download activity and does nothing when
 * clicked.
 */
package com.mx.garralia.download;

import android.content.DialogInterface;

final class NoOpClickListener  implements  DialogInterface.OnClickListener{
	private DownloadActivity activity;
	
	NoOpClickListener(DownloadActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick (DialogInterface dialog, int whichButton) {
	}
}
