/*
 * Adapts Observer for AddonManager notifications by casting the data to Addon and handing it to
 * onAddonChanged.
 */
package com.mx.garralia.addons;

import java.util.Observable;
import java.util.Observer;

public abstract class AddonObserver implements Observer
{
	public void update(Observable observerable, Object data)
	{
		Addon addon = (Addon) data;
		onAddonChanged(addon);
	}
	
	public abstract void onAddonChanged(Addon addon);
	
}
