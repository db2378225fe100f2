/*
 * Runnable that makes the list view's adapter redraw its rows from the current data.
 */
package com.mx.garralia.addons;

final class AdapterRefreshTask implements Runnable {
	  public AdapterRefreshTask(MxAddonsListClientView view) {
		  this.view = view;
	  }
	  @Override
	  public final void run() {
		  view.adapter.notifyDataSetChanged();
	  }

	  private MxAddonsListClientView view;
};
