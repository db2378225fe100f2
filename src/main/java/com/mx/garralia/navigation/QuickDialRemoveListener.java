/*
 * Popup-menu remove handler that asks MxHomeView to delete the quick dial at the popup's selected
 * index.
 */
package com.mx.garralia.navigation;

import android.view.View;

final class QuickDialRemoveListener implements View.OnClickListener
{
  private QuickDialPopupProvider holder;
  
  QuickDialRemoveListener(QuickDialPopupProvider holder)
  {
    this.holder = holder;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    MxHomeView.deleteItem(this.holder.homeView, this.holder.selectedIndex);
  }
}
