/*
 * Runs when a cover fade-out ends. It makes the cover invisible, clears coverAnimating so a later
 * hide can start, and asks the gesture view to redraw.
 */
package com.mx.garralia;

import android.util.Log;
import android.view.View;

final class LayerHideTask implements Runnable {
	private MainViewController layer;

	LayerHideTask(MainViewController layer) {
		this.layer = layer;
	}

	@Override
	public final void run() {
		View targetView = layer.getCoverView();
		if (targetView != null) {
			targetView.setVisibility(View.INVISIBLE);
			Log.i("layer", "hide layer executed");
		}
		layer.coverAnimating = false;
		layer.getView().postInvalidate();
	}
}
