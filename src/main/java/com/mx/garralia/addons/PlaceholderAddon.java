/*
 * An Addon that carries no data. Name, icon, package id and version name are null, the version
 * code is 0, and uninstall does nothing. The installed-addons view appends one after the real
 * addons.
 */
package com.mx.garralia.addons;

import android.content.Context;
import android.graphics.drawable.Drawable;

final class PlaceholderAddon extends Addon {

	PlaceholderAddon(MxExistsAddonsClientView mxexistsaddonsclientview,Context context) {
		super(context);
		clientView = mxexistsaddonsclientview;
	}

	public final String getName() {
		return null;
	}

	public final Drawable getIcon() {
		return null;
	}

	public final String getPackageId() {
		return null;
	}

	public final String getVersionName() {
		return null;
	}

	public final int getVersionCode() {
		return 0;
	}

	public final void uninstall() {
	}

	private MxExistsAddonsClientView clientView;
}
