/*
 * Turns a resolved plugin match into the ExtensionPoint subclass that will handle it. For native
 * entries, the point name is checked first, then a fixed list of package names, then a
 * main_view_ex meta-data key, and BaseAddonPoint is the fallback. Web entries get an empty
 * JsAddonPoint for the caller to fill.
 */
package com.mx.garralia.addons;

import android.os.Bundle;

public final class ExPointFactory implements AddonLauncherFactory {
	@Override
	public final  ExtensionPoint resolveLauncher(ResolveEntry resolveInfo) {
		ExtensionPoint extendPoint = null;
		
		if(resolveInfo.kind == 0) {
			//native
			BaseAddonPoint nativePoint = null;
			String pkgName = resolveInfo.info.getComponentInfo().packageName;
			// The safe_url_check name is tested before the package checks, so any package that
			// declares it gets a SafeUrlAddon.
			if(resolveInfo.mapName.equals("safe_url_check")) {
				nativePoint =  new SafeUrlAddon();
			}
			else if( pkgName.equals("com.mx.app.gesture")) {
				nativePoint =  new GestureAddon();
			}
			else if(pkgName.equals("com.mx.app.simplescreenshot")) {
				nativePoint =  new CustomMenuTabPoint();
			}
			else if(pkgName.equals("com.mx.app.readlater")) {
				nativePoint =  new MenuAddon();
			}
			else if(pkgName.equals("com.mx.app.missedcalls")) {
				nativePoint =  new BaseAddonPoint();
			}
			
			if(nativePoint == null) {
				Bundle bundle = resolveInfo.info.getComponentInfo().applicationInfo.metaData;
				if(bundle != null) {
					if(bundle.getString("main_view_ex") != null) {
						nativePoint =  new TabViewExPoint();
					}
				}
			}
			
			if(nativePoint == null) {
				nativePoint = new BaseAddonPoint();
			}
			// Component type, class name and point name are copied onto each native point,
			// whichever class was chosen.
			nativePoint.type = resolveInfo.componentType;
			nativePoint.className = resolveInfo.info.getComponentInfo().name;
			nativePoint.extensionPoint = resolveInfo.mapName;
			extendPoint = nativePoint;
			
		}else if(resolveInfo.kind == 1) {
			//web addon
			extendPoint =  new JsAddonPoint();
		}
		
		// Any kind other than 0 or 1 yields null.
		return extendPoint;
	}
	
}
