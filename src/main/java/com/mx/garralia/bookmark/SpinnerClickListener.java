/*
 * Opens the spinner's popup just below its selected text, 3 pixels lower, and shows the
 * placeholder in place of that text while the popup is open.
 */
package com.mx.garralia.bookmark;

import android.view.View;

final class SpinnerClickListener implements View.OnClickListener {
  private MxSpinner spinner = null;
  
  SpinnerClickListener(MxSpinner sp) {
    spinner = sp;
  }
  
  @Override
  public final void onClick(View view) {
    spinner.popup.showAsDropDown(spinner.selectedText, 0, 3);
    spinner.selectedText.setVisibility(View.GONE);
    spinner.placeholderText.setVisibility(View.VISIBLE);
  }

}
