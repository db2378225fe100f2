/*
 * Holds a bitmap icon for subclasses. onReset is an empty hook that subclasses can override.
 */
package com.mx.garralia.navigation;

import android.graphics.Bitmap;

public class IconHolder
{
  protected Bitmap icon;
  
  public final void setIcon(Bitmap paramBitmap)
  {
    this.icon = paramBitmap;
  }
  
  protected void onReset() {}
}
