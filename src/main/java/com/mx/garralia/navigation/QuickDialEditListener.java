/*
 * Popup-menu edit handler. It reads the title, URL and _id of the selected quick dial from the
 * adapter's cursor and opens the manual-entry screen with the edit action, so that screen's save
 * handler updates this row. Afterwards it dismisses the popup and records a tap.
 */
package com.mx.garralia.navigation;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.mx.garralia.statistics.StatisticsManager;

final class QuickDialEditListener implements View.OnClickListener
{
  private QuickDialPopupProvider holder;
  
  QuickDialEditListener(QuickDialPopupProvider holder)
  {
    this.holder = holder;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    Cursor localCursor = (Cursor)this.holder.homeView.adapter.getItem(this.holder.selectedIndex);
    Intent intent = new Intent(this.holder.homeView.getContext(), MxAddManuallyActivity.class);
    intent.putExtra("title", localCursor.getString(localCursor.getColumnIndex("title")));
    intent.putExtra("url", localCursor.getString(localCursor.getColumnIndex("url")));
    intent.putExtra("id", localCursor.getInt(localCursor.getColumnIndex("_id")));
    intent.setAction("com.mx.quickdial.EDIT_QUICKDIAL");
    this.holder.homeView.getContext().startActivity(intent);
    this.holder.homeView.gridView.dismissPopup();
  
    StatisticsManager.getInstance().recordUiTap(15, 1);
    
  }
}
