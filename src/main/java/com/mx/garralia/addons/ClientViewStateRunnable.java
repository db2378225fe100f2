/*
 * Runnable that sends a tab's state to the view's listener, passing true when the view is
 * inactive.
 */
package com.mx.garralia.addons;

final class ClientViewStateRunnable implements Runnable {
	  ClientViewStateRunnable(MxAddonsListClientView view, int position) {
	    this.view = view;
	    this.position = position;
	  }
	  @Override
	  public final void run() {
	    view.getClientViewListener().setTabState(this.position, !view.isActive());
	  }
	  
	  private MxAddonsListClientView view;
	  private int position;
};
