package com.mx.garralia.addons;

import android.content.pm.ResolveInfo;

/**
 * Plain holder for a found add-on component: kind (0 package, 1 web add-on), component type (0
 * activity, 1 receiver, 2 service), its ResolveInfo and the extension point name it maps to.
 */
final class ResolveEntry {
	ResolveInfo info;
	String mapName;
	int kind;
	int componentType;
}
