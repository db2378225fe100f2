/*
 * Handles a pick from the URL field's suggestion dropdown by copying the chosen suggestion into
 * the title and URL fields.
 */
package com.mx.garralia.navigation;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.mx.garralia.SuggestionItem;

final class AddManuallyItemClickListener implements AdapterView.OnItemClickListener
{
  private MxAddManuallyActivity activity;
  
  AddManuallyItemClickListener(MxAddManuallyActivity paramMxAddManuallyActivity)
  {
    this.activity = paramMxAddManuallyActivity;
  }
  
  @Override
  public final void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    SuggestionItem localSuggestionItem = (SuggestionItem)this.activity.urlEdit.getAdapter().getItem(paramInt);
    // A suggestion with a URL fills both fields and moves focus to the title. One with an empty
    // URL only puts its title text into the URL field, and focus stays where it was.
    if (!TextUtils.isEmpty(localSuggestionItem.url))
    {
      this.activity.titleEdit.setText(localSuggestionItem.title);
      this.activity.urlEdit.setText(localSuggestionItem.url);
      this.activity.titleEdit.requestFocus();
      return;
    }
    this.activity.urlEdit.setText(localSuggestionItem.title);
  }
}
