/*
 * Handler that redraws the list of the view owning an ImageRequestCache whenever any message
 * arrives, so rows pick up newly loaded icons.
 */
package com.mx.garralia.clientviews;

import android.os.Handler;
import android.os.Message;

final class ListRefreshHandler extends Handler {
	private ImageRequestCache owner;

	ListRefreshHandler(ImageRequestCache c) {
		this.owner = c;
	}
	
	public final void handleMessage(Message msg) {
		owner.view.listAdapter.notifyDataSetChanged();
	}
}
