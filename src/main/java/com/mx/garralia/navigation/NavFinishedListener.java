/*
 * Single-method callback interface: onFinished, with no arguments and no result.
 */
package com.mx.garralia.navigation;

public interface NavFinishedListener
{
	void onFinished();
}
