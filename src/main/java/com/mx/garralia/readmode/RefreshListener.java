/*
 * Single no-argument callback for a refresh request.
 */
package com.mx.garralia.readmode;

public interface RefreshListener {
	public void onRefresh();
}
