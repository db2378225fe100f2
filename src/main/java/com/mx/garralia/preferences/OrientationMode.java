/*
 * Screen orientation choices that BrowserPreferencesPage turns into a requested activity
 * orientation.
 */
package com.mx.garralia.preferences;

public enum OrientationMode
{
	Auto,

	Landscape,

	Portrait;
}
