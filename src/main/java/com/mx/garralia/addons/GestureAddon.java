/*
 * Point that builds its gesture view on first request from the class named by the gesture_view_ex
 * meta-data key and caches it until cleared.
 */
package com.mx.garralia.addons;

import android.util.Log;
import android.view.View;

public final class GestureAddon extends BaseAddonPoint {
	public final View getGestureView() {
		
		// The addon must be an AndroidAddon; without a gesture_view_ex entry the view stays null
		// and creation is tried again on the next call.
		if(this.gestureView == null) {
			final AndroidAddon addon = (AndroidAddon)this.addon;
			
			
			if(addon.appInfo.metaData != null) {
				final String viewClassName = addon.appInfo.metaData.getString("gesture_view_ex");
				if (viewClassName != null) {
					this.gestureView = addon.createView(viewClassName);
				}
			}else {
				Log.e("gesture_ex", "can't load gesture view");
			}
		}
		
		return gestureView;
	}
	
	public final void clearGestureView() {
		gestureView = null;
	}
	
	private View gestureView = null;
}
