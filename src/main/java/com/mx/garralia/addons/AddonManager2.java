/*
 * Builds and holds a registry of installed add-ons and the extension points they provide. The
 * registry draws on two sources: installed packages whose components answer a plugin intent in one
 * of eight categories, and manifest.json files under the web-app folder on external storage. The
 * shared instance needs init with a context and a factory before scanning, because the scan uses
 * both to query the package manager and to turn each match into an ExtensionPoint. Each point is
 * linked to an Addon that is looked up by package id or created, so several points from one
 * package share one Addon. Queries then filter the point list by name, enabled state and package.
 */
package com.mx.garralia.addons;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.mx.garralia.AppConfig;
import com.mx.calnovan.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AddonManager2 {
	/**
	 * Stores the context and factory and runs the first scan; it does not clear the lists, so
	 * rescans should go through reload.
	 */
	public final void init(Context context, AddonLauncherFactory factory) {
		this.context = context;
		this.factory = factory;
		scanAddons();
	}
	
	/**
	 * Both lists are cleared first so the rescan does not append duplicate points; context and
	 * factory must already be set by init.
	 */
	public final void reload() {
		this.addons.clear();
		this.extendPoints.clear();
		scanAddons();
	}
	

	/**
	 * Creates the shared instance on the first call; its context stays null until init is called
	 * on it.
	 */
	public static AddonManager2 getInstance() {
		if(instance == null) {
			instance = new AddonManager2();
		}
		return instance;
	}
	
	/**
	 * Returns the live field, so callers see later scans and any change they make alters the
	 * registry.
	 */
	public final ArrayList getAddons() {
		return addons;
	}
	
	/**
	 * Linear scan that returns the first add-on whose package id matches, or null if none matches.
	 */
	public final Addon findAddon(String pkgName) {
		for (int i = 0; i < addons.size(); i++) {
			Addon addon  = (Addon)addons.get(i);
			if(addon.getPackageId().equals(pkgName)) {
				return addon;
			}
		}
		
		return null;
	}
	
	
	public final ArrayList getExtendPoints() {
		return extendPoints;
	}
	
	/**
	 * Keeps points whose name matches and whose owning add-on is enabled, in registration order;
	 * an unknown name gives an empty list.
	 */
	public final ArrayList getEnabledExtendPoints(String extendPoint) {
		ArrayList points = new ArrayList();
		for (int i = 0; i < extendPoints.size(); i++) {
			ExtensionPoint point  = (ExtensionPoint)extendPoints.get(i);
			if(point.extensionPoint.equals(extendPoint)) {
				if(point.addon.isEnabled() == true) {
					points.add(point);
				}
			}
		}
		
		return points;
	}
	

	
	/**
	 * Same filter as getEnabledExtendPoints plus a package match, e.g. two enabled m_menu points
	 * from different packages yield only the one owned by pkgName.
	 */
	public final ArrayList findExtendPoints(String pkgName, String extenPoint) {
		ArrayList points = new ArrayList();
		
		for (int i = 0; i < extendPoints.size(); i++) {
			ExtensionPoint point = (ExtensionPoint)extendPoints.get(i);
			
			//same ext point
			if(point.extensionPoint.equals(extenPoint) == false) {
				continue;
			}

			//enable
			if(point.addon.isEnabled() == false) {
				continue;
			}
			
			//pkg same
			if(point.addon.getPackageId().equals(pkgName) == false) {
				continue;
			}
			
			points.add(point);
		}
		
		return points;
	}
	
	
	/**
	 * Native categories are scanned before web manifests, so native points come first in the list;
	 * logging runs last and covers both sources.
	 */
	private void scanAddons() {
		//search builtin addons
		collectCategory("com.mx.intent.category.C_MENU_LINK");
		collectCategory("com.mx.intent.category.C_MENU_TAB");
		collectCategory("com.mx.intent.category.M_MENU");
		collectCategory("com.mx.intent.category.MAIN");
		collectCategory("com.mx.intent.category.SAFE_URL_CHECK");
		collectCategory("com.mx.intent.category.C_MENU_BLANK");
		collectCategory("com.mx.intent.category.C_MENU_IMAGE");
		collectCategory("com.mx.intent.category.C_MENU_ADDR");
		
		//search js addons
		File baseDir = new File("/sdcard/webapp");
		//search page extensions
		searchManifest(baseDir, "manifest.json");
		
		logAll();
	}
	
	private void addExtendPoint(ExtensionPoint point) {
		extendPoints.add(point);
	}
	
	/**
	 * Reuses the registered add-on for this package when it is an AndroidAddon, otherwise creates
	 * one with this application info and registers it, so all components of one app share an
	 * add-on.
	 */
	private AndroidAddon findAndroidAddon(ApplicationInfo appInfo) {
		AndroidAddon addon = null;
		Addon ad = findAddon(appInfo.packageName);
		if(ad != null && ad instanceof AndroidAddon) {
			addon = (AndroidAddon)ad;
		}else {
			addon = new AndroidAddon(context);
			addon.appInfo = appInfo;		
			addons.add(addon);
		}
		return addon;
	}
	
	/**
	 * Maps the category to the point name the factory expects, queries one component type, and
	 * registers one point per match; any category outside the eight mapped ones throws.
	 */
	private void collectComponents(String category, int components) {
		List<ResolveInfo> resolves;
		String mapName;
		ResolveEntry resolveInfo;
		ExtensionPoint point;
		
		if(category.equals("com.mx.intent.category.C_MENU_LINK")) {
			mapName = "c_menu_link";
		}else if(category.equals("com.mx.intent.category.C_MENU_TAB")) {
			mapName = "c_menu_tab";
		}else if(category.equals("com.mx.intent.category.M_MENU")) {
			mapName = "m_menu";
		}else if(category.equals("com.mx.intent.category.MAIN")) {
			mapName = "main_view";
		}else if(category.equals("com.mx.intent.category.SAFE_URL_CHECK")) {
			mapName = "safe_url_check";
		}else if(category.equals("com.mx.intent.category.C_MENU_BLANK")) {
			mapName = "c_menu_blank";
		}else if(category.equals("com.mx.intent.category.C_MENU_IMAGE")) {
			mapName = "c_menu_image";
		}else if(category.equals("com.mx.intent.category.C_MENU_ADDR")) {
			mapName = "c_menu_addr";
		}else {
			throw new IllegalStateException("there is not map for this categroy");
		}
		
		// 0: activities, 1: broadcast receivers, 2: services
		if (components == 0) {
			Intent intent = new Intent("com.mx.intent.action.PLUGIN");
			intent.addCategory(category);
			// Meta-data is requested because the factory reads applicationInfo.metaData to choose
			// some point classes.
			resolves = context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_META_DATA);
		} else if (components == 1) {
			Intent intent = new Intent("com.mx.intent.action.PLUGIN");
			intent.addCategory(category);
			resolves = context.getPackageManager().queryBroadcastReceivers(intent, PackageManager.GET_META_DATA);
		} else if (components == 2) {
			Intent intent = new Intent("com.mx.intent.action.PLUGIN");
			intent.addCategory(category);
			resolves = context.getPackageManager().queryIntentServices(intent, PackageManager.GET_META_DATA);
		}else {
			throw new IllegalArgumentException("invalid componment type:" + components);
		}
		
		for (int i = 0; i < resolves.size(); i++) {
			ResolveInfo info = resolves.get(i);
			resolveInfo = new ResolveEntry();
			// Kind 0 tells the factory to build a native point from the resolved component, while
			// kind 1 is used for web manifests.
			resolveInfo.kind = 0;
			resolveInfo.componentType= components;
			resolveInfo.info = info;
			resolveInfo.mapName = mapName;
			
			point = factory.resolveLauncher(resolveInfo);
			// The point is tied to the add-on for the component's owning application, which is
			// created on first sight.
			AndroidAddon addon = findAndroidAddon(info.getComponentInfo().applicationInfo);
			point.addon = addon;
			addExtendPoint(point);
		}
	}

	
	/**
	 * Queries activities, receivers and services in that order for the category, each adding its
	 * own points.
	 */
	private void collectCategory(String category) {
		collectComponents(category, 0);
		collectComponents(category, 1);
		collectComponents(category, 2);
	}
	
	/**
	 * Depth-first walk that returns quietly when the directory cannot be listed. Once a directory
	 * holds the named file, that file is parsed and the rest of the directory, subfolders
	 * included, is skipped, while the parent directories go on scanning.
	 */
	private void searchManifest(final File basedir, String name) {
		File[] files = basedir.listFiles();
		if (files == null) {
			return;
		}

		for (int i = 0; i < files.length; ++i) {
			File child = files[i];
			if (child.isFile() && child.getName().equals(name)) {
				System.out.println("search ok, " + child.getAbsolutePath());
				parseWebAddon(child);
				return;
			}

			if (child.isDirectory()) {
				searchManifest(child, name);
			}
		}
	}

	
	/**
	 * Works like findAndroidAddon, but is keyed by the package name derived from the manifest's
	 * folder.
	 */
	private WebAddon findWebAddon(String pkgName) {
		WebAddon addon = null;
		Addon ad = findAddon(pkgName);
		if(ad != null && ad instanceof WebAddon) {
			addon = (WebAddon)ad;
		}else {
			addon = new WebAddon(context);
			addon.packageName = pkgName;
			addons.add(addon);
		}
		return addon;
	}
	
	/**
	 * Registers a WebAddon with one JsAddonPoint per ex_points entry. A JSONException from a
	 * malformed file or a missing key is printed and ends parsing, and the add-on and points
	 * already registered from this file are kept.
	 */
	private void parseWebAddon(final File file) {
		try {
			// The package name is the folder path relative to the web-app root with slashes turned
			// into dots, e.g. /sdcard/webapp/foo/bar gives foo.bar; the +1 skips the separator
			// after the root.
			int pkgNameBaseLength = "/sdcard/webapp".length() + 1;
			String pkgFolder = file.getParentFile().getPath();
			String lang = AppConfig.getInstance().getLocaleLanguage();

			JSONObject manifest = new JSONObject(FileUtil.readFileToString(file));
			String title = manifest.getJSONObject("app_name").optString(lang, null);
			String pkgName = pkgFolder.substring(pkgNameBaseLength).replaceAll("/", ".");
			String icon = manifest.getString("app_icon");
			// A missing title for the device language falls back to en, and a manifest lacking
			// both throws.
			if (title == null) {
				// use default
				title = manifest.getJSONObject("app_name").getString("en");
			}
			
			WebAddon addon = findWebAddon(pkgName);
			addon.iconFileName = icon;
			addon.title = title;
			addon.baseDir = file.getParentFile().getPath();	
			
			JSONArray exArray = manifest.getJSONArray("ex_points");
			for (int i = 0; i < exArray.length(); ++i) {
				JSONObject exObj = exArray.getJSONObject(i);
				
				String name = exObj.getString("name");
				
				ResolveEntry resolveInfo;
				
				resolveInfo = new ResolveEntry();
				resolveInfo.kind = 1;
				resolveInfo.mapName = name;
				
				// A kind 1 entry makes the factory return a bare JsAddonPoint, which the cast
				// relies on, so the add-on and the point name are set here.
				JsAddonPoint point  = (JsAddonPoint)(factory.resolveLauncher(resolveInfo));
				point.addon = addon;
				point.extensionPoint = name;
				
				// title
				String point_title = exObj.getJSONObject("title").optString(lang, null);
				// Same language-then-en fallback as the add-on title.
				if (point_title == null) {
					point_title = exObj.getJSONObject("title").getString("en");
				}
				String mainScript = exObj.getString("main");
				point.iconFile = exObj.getString("icon");
				point.scriptFile = point_title;
				point.mainFile = mainScript;
			
				addExtendPoint(point);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Logs every add-on and then every extension point, one line each.
	 */
	private void logAll() {
		Log.i("debug", "=============== insalled addons =============\n");
		for(int i = 0; i < addons.size(); i++) {
			Addon addon = (Addon)addons.get(i);
			Log.d("debug", addon.toString());
		}
		
		
		Log.i("debug", "=============== all extend point =============\n");
		for(int i = 0; i < extendPoints.size(); i++) {
			ExtensionPoint point = (ExtensionPoint)extendPoints.get(i);
			Log.i("debug", point.toString());
		}
	}
	
	
	/**
	 * Private so that instances come only from getInstance.
	 */
	private AddonManager2() {
		context = null;
		factory = null;
	}
	
	private static AddonManager2 instance = null;
	/**
	 * Every registered point in scan order, each linked to its owning add-on.
	 */
	private ArrayList extendPoints = new ArrayList();
	/**
	 * Registered add-ons, both native and web, looked up by package id.
	 */
	private ArrayList addons = new ArrayList();
	
	private Context context = null;
	private AddonLauncherFactory factory = null;
	
}
