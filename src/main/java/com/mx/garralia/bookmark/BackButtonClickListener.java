/*
 * Click listener for the bottom bar's back button; each click calls goBack on the bar's client
 * view.
 */
package com.mx.garralia.bookmark;

import android.view.View;

final class BackButtonClickListener implements View.OnClickListener {
  private BookmarkBottomBar owner;
  
  BackButtonClickListener(BookmarkBottomBar b) {
    owner = b;
  }
  
  @Override
  public void onClick(View v) {
    owner.clientView.goBack();
  }

 
}
