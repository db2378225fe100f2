/*
 * Process-wide record of which add-ons are enabled. It keeps one flag per package id in the
 * "addonsettings" preferences, plus an imported flag. init must run first: it stores the context,
 * registers for package added and removed broadcasts, and applies the saved flags to
 * AddonManager2's addons. Enabling or disabling an add-on, or a package event for a known add-on,
 * notifies Observers with that Addon. Package events also reload AddonManager2, apply the flags
 * again, and send an app-level broadcast.
 */
package com.mx.garralia.addons;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.mx.braretro.MxActionReceiver;
import com.mx.braretro.MxBroadcastManager;

import java.util.ArrayList;
import java.util.Observable;

public final class AddonManager extends Observable implements MxActionReceiver
{
	private static AddonManager instance = null;
	
	private Context context;
	private boolean imported = false;
	
	private boolean defaultEnabled = true;
	/**
	 * Created lazily on first call. init must follow before any method that uses context.
	 */
	public static AddonManager getInstance()
	{
		if (instance == null)
		{
			instance = new AddonManager();
		}
		return instance;
	}
	
	public void init(Context ctx)
	{
		context = ctx;
		
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry package: URIs; a filter without this data scheme would not
		// match them.
		filter.addDataScheme("package");
		
		MxBroadcastManager bm = MxBroadcastManager.getInstance();
		bm.registerFilter(filter, this);
		
		loadEnabledStates();
	}
	
	private void loadEnabledStates()
	{
		// Mode 0 equals MODE_PRIVATE. The field's current value, false at first, is the default
		// when nothing is saved.
		imported = context.getSharedPreferences("addonsettings",0)
				.getBoolean("quickaccess.extension.imported", imported);
		
		ArrayList<Addon> list = AddonManager2.getInstance().getAddons();
		
		for (int i = 0; i < list.size(); i++)
		{
			Addon item = list.get(i);
			boolean enabled = context.getSharedPreferences("addonsettings", Context.MODE_PRIVATE)
					.getBoolean(item.getPackageId(), defaultEnabled);
			item.setEnabled(enabled);
		}
	}
	
	public void markImported()
	{
		imported = true;
		context.getSharedPreferences("addonsettings", Context.MODE_PRIVATE).edit()
			.putBoolean("quickaccess.extension.imported", true).commit();
	}
	
	public boolean isImported()
	{
		return imported;
	}
	
	public void setEnabled(String pkg, boolean enabled)
	{
		context.getSharedPreferences("addonsettings", Context.MODE_PRIVATE).edit()
			.putBoolean(pkg, enabled).commit();
		
		Addon item = AddonManager2.getInstance().findAddon(pkg);
		item.setEnabled(enabled);
		
		notifyAddonChanged(item);
	}
	
	private void notifyAddonChanged(Addon addon)
	{
		// Observable only delivers after setChanged; without it notifyObservers does nothing.
		setChanged();
		notifyObservers(addon);
	}
	
	public void onReceiveAction(Context ctx, Intent intent)
	{
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED))
		{
			// For a "package:name" URI the scheme-specific part is the package name.
			String pkg = intent.getData().getSchemeSpecificPart();
			AddonManager2.getInstance().reload();
			// The reload makes new Addon objects; give them their saved enabled flags again.
			loadEnabledStates();
			
			Addon addon = AddonManager2.getInstance().findAddon(pkg);
			// Only a package that AddonManager2 knows as an add-on after the reload leads to the
			// broadcast and the notification.
			if (addon != null)
			{
				Intent i = new Intent("com.mx.garralia.addon.PACKAGE_ADDED");
				i.putExtra("package", pkg);
				MxBroadcastManager.getInstance().sendBroadcast(i);
				
				notifyAddonChanged(addon);
			}
		}
		else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED))
		{
			String pkg = intent.getData().getSchemeSpecificPart();
			// Looked up before the reload, so observers receive the Addon object as it was before
			// removal.
			Addon addon = AddonManager2.getInstance().findAddon(pkg);
			
			if (addon != null)
			{
				AddonManager2.getInstance().reload();
				loadEnabledStates();
				
				Intent i = new Intent("com.mx.garralia.addon.PACKAGE_REMOVED");
				i.putExtra("package", pkg);
				MxBroadcastManager.getInstance().sendBroadcast(i);
				
				notifyAddonChanged(addon);
			}
		}
	}
}
