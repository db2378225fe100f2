/*
 * Refreshes the skin store list when a message with what equal to 1 arrives, and ignores other
 * codes, letting code that posts to this handler trigger the refresh on the handler's thread.
 */
package com.mx.garralia.skincenter;

import android.os.Handler;
import android.os.Message;

final class SkinStoreHandler extends Handler {
	
	private MxSkinStoreClientView storeView;
	
	SkinStoreHandler(MxSkinStoreClientView ssv) {
		storeView = ssv;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 1) {
			storeView.adapter.notifyDataSetChanged();
		}
	}

}
