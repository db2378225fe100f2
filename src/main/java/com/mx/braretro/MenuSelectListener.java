/*
 * Callback receiving the ClientView chosen from a menu; also a HasView.
 */
package com.mx.braretro;

public interface MenuSelectListener extends HasView {
	public abstract void onItemSelected(ClientView item);
}
