/*
 * Reloads the main view whenever the changed addon has package id com.mx.app.gesture; changes to
 * any other addon are ignored.
 */
package com.mx.garralia;

import com.mx.garralia.addons.Addon;
import com.mx.garralia.addons.AddonObserver;

final class GestureAddonListener extends AddonObserver
{
  private MainViewController controller;
  
  GestureAddonListener(MainViewController controller)
  {
    this.controller = controller;
  }
  
  @Override
  public final void onAddonChanged(Addon addon) {
    if (addon.getPackageId().equals("com.mx.app.gesture")) {
      this.controller.reloadMainView();
    }
  }
  
}
