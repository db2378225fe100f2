package com.mx.garralia.bookmark;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

final class SpinnerItemClickListener implements AdapterView.OnItemClickListener {
  private MxSpinner spinner = null;

  
  SpinnerItemClickListener(MxSpinner sp) {
    spinner = sp;
  }

  @Override
  public void onItemClick(AdapterView adapter, View view,
      int position, long id) {
    /* If client listeners are set, use them */
    if ( spinner.itemClickListener != null ) {
      spinner.itemClickListener.onItemClick(adapter, view, position, id);
    }
    /* otherwise, change text on selected TextView anyway */
    else {
      // Assumes every list item view is a TextView.
      spinner.selectedText.setText(((TextView) view).getText());
    }
    /* Either way, dismiss the popup when done choosing */
    MxSpinner.dismissPopup(spinner);
  }
}
