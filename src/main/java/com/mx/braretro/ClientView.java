/*
 * Contract for a screen hosted by ViewManager. Besides handling commands and exposing its View, it
 * saves and restores itself through a Bundle, moves back and forward, takes a group id, answers
 * activity results and configuration or screen-size changes, and is told when it becomes active.
 */
package com.mx.braretro;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public abstract interface ClientView extends MxCommandHandler, HasView {

	public void onConfigurationChanged(Configuration config);	

	public abstract void destory();

	public abstract boolean restore(Bundle state);

	public abstract void saveState(Bundle state);

	public abstract void setGroupId(String groupID);

	public abstract void onScreenSizeChange();

	public void onClientViewResult(Intent data, int requestCode, int resultCode);
		
	public abstract Object clientSnapshot(boolean compress);

	public abstract void goBack();

	public abstract boolean canGoBack();

	public abstract boolean canForward();

	public abstract void goForward();

	public abstract void afterActive();

	public abstract void onActive();

}
