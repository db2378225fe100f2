/*
 * Idle callback that reports progress, checks the SD card and loads the product list from the
 * addons resource folder when the queue goes idle.
 */
package com.mx.garralia.addons;

import android.os.MessageQueue;

import com.mx.garralia.ResourceManager;

final class AddonsIdleHandler implements MessageQueue.IdleHandler {
	AddonsIdleHandler(MxAddonsListClientView view) {
		  this.view = view;
	}
	
	@Override
	public final boolean queueIdle() {
	  view.notifyUpdateProgress(20);
	  ResourceManager.isSdcardValid();
	  String targetDir = ResourceManager.getResourcePath("addons");
	  MxAddonsListClientView.loadProductList(view, targetDir);
	  // Returning false removes the handler, so the loading runs once.
	  return false;
	}
	private MxAddonsListClientView view;
};
