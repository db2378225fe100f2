package com.mx.garralia.skincenter;

import android.os.Handler;
import android.os.Message;

/**
 * Any message reloads the DIY grid from the diyskin table.
 */
final class DiyHandler extends Handler {

	private DiySkinView diyView;

	DiyHandler(DiySkinView dsv) {
		diyView = dsv;
	}

	/**
	 * The message's what and data are ignored. The query runs on this handler's thread.
	 */
	@Override
	public final void handleMessage(Message msg) {
		// changeCursor closes the previous cursor.
		diyView.cursorAdapter.changeCursor(DiySkinDao.queryAll());
	}
}
