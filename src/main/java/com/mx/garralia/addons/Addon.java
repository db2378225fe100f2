/*
 * Abstract base for an add-on: subclasses supply the name, package id, icon, version data and
 * uninstall, while this class holds the Context and an enabled flag that starts as true.
 */
package com.mx.garralia.addons;

import android.content.Context;
import android.graphics.drawable.Drawable;

public abstract class Addon {
	
	public abstract String getName();
	public abstract String getPackageId();
	public abstract Drawable getIcon();
	public abstract int getVersionCode();
	public abstract String getVersionName();
	
	public abstract void  uninstall();
	
	Context context = null;
	public Addon(Context context){
		this.context = context;
	}
	
	private boolean enabled = true;
	
	public final boolean isEnabled() {
		return enabled;
	}
	public final void setEnabled(boolean enable) {
		this.enabled = enable;
	}
	
	@Override
	public String toString() {
		// The string ends with a newline, so joining several add-ons gives one per line.
		return "addonId:"+getPackageId()+"  status:"+enabled+"\n";
	}
}
