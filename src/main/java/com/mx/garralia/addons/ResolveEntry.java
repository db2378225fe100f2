package com.mx.garralia.addons;

import android.content.pm.ResolveInfo;

/**
 * Plain holder for a resolved component with its class name, index and priority.
 */
final class ResolveEntry {
	ResolveInfo resolveInfo;
	String className;
	int index;
	int priority;
}
