/*
 * Runnable that adds one catalog entry to the view's product list and then refreshes the adapter.
 */
package com.mx.garralia.addons;

import com.mx.garralia.AppConfig;

final class AddAddonRunnable implements Runnable {
	AddAddonRunnable(MxAddonsListClientView view, AddonEntry addon) {
		  this.view = view;
		  this.addon = addon;
	  }
	
	@Override
	public final void run() {
	  // Entries that need a newer app build or SDK are dropped, e.g. supportSdk 14 on SDK 10.
	  if ((AppConfig.versionCode < this.addon.supportFrom) || (AppConfig.sdkVersion < this.addon.supportSdk)) {
	      return;
	  }
	  view.productList.add(this.addon);
	  view.adapter.notifyDataSetChanged();
	}
	
	private MxAddonsListClientView view; 
	private AddonEntry addon;
};
