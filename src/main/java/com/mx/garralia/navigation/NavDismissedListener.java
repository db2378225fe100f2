/*
 * Single-method callback interface: onDismissed, with no arguments and no result.
 */
package com.mx.garralia.navigation;

public interface NavDismissedListener
{

	public abstract void onDismissed();
}
