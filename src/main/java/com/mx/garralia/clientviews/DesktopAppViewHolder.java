/*
 * Caches a grid cell's icon and title views; it is stored as the cell's tag so a recycled cell is
 * rebound without searching its layout again.
 */
package com.mx.garralia.clientviews;

import android.widget.ImageView;
import android.widget.TextView;

final class DesktopAppViewHolder
{
	private DesktopAPPClientView view;
	public ImageView iconView;
	public TextView titleView;
	
	DesktopAppViewHolder(DesktopAPPClientView sender)
	{
		this.view = sender;
	}
}
