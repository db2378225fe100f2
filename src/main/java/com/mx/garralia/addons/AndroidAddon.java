/*
 * Add-on backed by an installed Android package described by appInfo: the name, icon and version
 * data come from the PackageManager, while strings, drawables, views and objects are loaded
 * through a context for the add-on package created with its code included. appInfo is assigned
 * outside this class and is used by every method except the constructor; only getIcon checks it
 * for null first. The resource and view loaders catch exceptions, print them and return null, and
 * the version lookups fall back to -1 or "v1.0". uninstall hands the package to the system
 * uninstall screen.
 */
package com.mx.garralia.addons;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

public class AndroidAddon extends Addon {

	/**
	 * The constructor does not set this; it must be assigned before use, or the other methods
	 * throw NullPointerException and getIcon throws IllegalStateException.
	 */
	ApplicationInfo appInfo;

	public AndroidAddon(Context context) {
		super(context);
	}
	
	@Override
	public final String getName() {
		return appInfo.loadLabel(context.getPackageManager()).toString();
	}

	@Override
	public final Drawable getIcon() {
		if (appInfo == null) throw new IllegalStateException("make sure your extenson has init");
		return appInfo.loadIcon(context.getPackageManager());
	}

	@Override
	public final String getPackageId() {
		return appInfo.packageName;
	}

	@Override
	public final int getVersionCode() {
		// Stays -1 when the package can't be found.
		int version = -1;
		try {
			// GET_UNINSTALLED_PACKAGES also finds a package that was uninstalled with its data
			// kept.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(appInfo.packageName,PackageManager.GET_UNINSTALLED_PACKAGES);
			if (packageInfo != null) {
				version = packageInfo.versionCode;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return version;
	}
	@Override
	public final String getVersionName() {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(appInfo.packageName,PackageManager.GET_UNINSTALLED_PACKAGES);
			if (packageInfo != null) {
				// A null versionName is returned as null, not replaced by the fallback.
				return packageInfo.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Reached only when the package is not found or packageInfo is null.
		return "v1.0";
	}
	
	public final CharSequence getStringRes(String resId){
		CharSequence value = null;
		try {
			// CONTEXT_INCLUDE_CODE loads the add-on's code, and CONTEXT_IGNORE_SECURITY drops the
			// checks that would otherwise refuse to load another package's code into this process.
			Context targetContext = context.createPackageContext(appInfo.packageName, Context.CONTEXT_INCLUDE_CODE|Context.CONTEXT_IGNORE_SECURITY);
			// getIdentifier returns 0 for an unknown name; getString(0) then throws
			// Resources.NotFoundException, which the catch turns into a null result.
			int resourceId = targetContext.getResources().getIdentifier(resId, "string",appInfo.packageName);
			value = targetContext.getResources().getString(resourceId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public final Drawable getDrawableRes(String resId){
		Drawable value = null;
		try {
			Context targetContext = context.createPackageContext(appInfo.packageName, Context.CONTEXT_INCLUDE_CODE|Context.CONTEXT_IGNORE_SECURITY);
			// An unknown drawable name gives id 0 here, so getDrawable throws and null is
			// returned.
			int resourceId = targetContext.getResources().getIdentifier(resId, "drawable",appInfo.packageName);
			value = targetContext.getResources().getDrawable(resourceId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	public final String getMetaString(String key){
		if (appInfo.metaData != null){
			// Returns null when there is no metaData, the key is missing or the value is not a
			// string.
			return appInfo.metaData.getString(key);
		}
		return null;
	}

	/**
	 * 从addon包中创建一个view并且返回，如果参数为class的完整名称则从context中创建一个控件，否则目为res
	 */
	public final View createView(String clazzOrRes) {
		View value = null;
		Class<?> clazz = null;
		try {
			Context targetContext = context.createPackageContext(appInfo.packageName, Context.CONTEXT_INCLUDE_CODE|Context.CONTEXT_IGNORE_SECURITY);
			// A dot after the first character marks a class name, such as com.x.MyView; a name
			// without a dot, or one starting with a dot, is treated as a layout resource name.
			if (clazzOrRes.indexOf('.')>0){
				clazz = targetContext.getClassLoader().loadClass(clazzOrRes);
				// The class needs a public constructor taking a Context; it receives the add-on's
				// context, so its resources resolve inside the add-on package.
				value = (View) clazz.getConstructor(Context.class).newInstance(targetContext);
			} else {
				// The layout id is looked up in the add-on's package; an unknown name gives id 0,
				// the inflate throws and null is returned.
				value = View.inflate(targetContext,targetContext.getResources().getIdentifier(clazzOrRes, "layout",targetContext.getPackageName()), null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public final Object createInstance(String clazzName) {
		Object value = null;
		Class<?> clazz = null;
		try {
			Context targetContext = context.createPackageContext(appInfo.packageName, Context.CONTEXT_INCLUDE_CODE|Context.CONTEXT_IGNORE_SECURITY);
			// Same rule as createView: a dot after the first character marks a class name.
			if (clazzName.indexOf('.')>0){
				clazz = targetContext.getClassLoader().loadClass(clazzName);
				value = clazz.getConstructor(Context.class).newInstance(targetContext);
			} else{
				// The throw leads into the catch below with clazz still null, so the retry there
				// fails as well and null is returned.
				throw new IllegalStateException("invalid class name :"+clazzName);
			}
		} catch (Exception e) {
			// Falls back to a no-argument constructor when the Context constructor is missing or
			// fails; this can only succeed if loadClass succeeded, because clazz is null
			// otherwise.
			try {
				value = clazz.getConstructor().newInstance();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return value;
	}

	@Override
	public final void uninstall() {
		Uri uri = Uri.parse("package:"+appInfo.packageName);
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,uri);
		// NEW_TASK is required when starting an activity from a Context that is not an Activity.
		uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(uninstallIntent);
	}
}
