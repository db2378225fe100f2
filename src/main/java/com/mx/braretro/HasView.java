/*
 * Gives access to the View that displays an object on screen.
 */
package com.mx.braretro;

import android.view.View;

public abstract interface HasView {
	public abstract View getView();
}
