/*
 * Callback receiving a current page and a size, both as strings.
 */
package com.mx.garralia.readmode;

public interface ReadingModeListener {

	public void onReadingMode(String curpage, String size);
}
