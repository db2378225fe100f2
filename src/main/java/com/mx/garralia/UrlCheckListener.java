/*
 * Callback that receives a URL with the boolean result of checking it.
 */
package com.mx.garralia;

public interface UrlCheckListener {
	void onUrlChecked(String url, boolean result);
}
