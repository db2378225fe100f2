/*
 * Save button of the manual add/edit screen. It checks the trimmed title and URL, adds a scheme to
 * the URL if needed, and then writes through QuickDialDbWrapper according to the screen's action.
 * An empty field shows an error on that field and stops. An edit with a changed URL first checks
 * for a duplicate, an edit with the same URL updates in place, and an add inserts. Once the checks
 * pass, the host gets result code 2 and finishes.
 */
package com.mx.garralia.navigation;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.mx.garralia.free.mx200000008316.R;

final class AddManuallySaveListener
  implements View.OnClickListener
{
  private MxAddManuallyActivity activity;
  
  AddManuallySaveListener(MxAddManuallyActivity paramMxAddManuallyActivity)
  {
    this.activity = paramMxAddManuallyActivity;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    Object localObject = this.activity.titleEdit.getText().toString().trim();
    String str = this.activity.urlEdit.getText().toString().trim();
    // The title is checked before the URL, so when both are empty only the title error shows.
    if (TextUtils.isEmpty((CharSequence)localObject))
    {
      this.activity.titleEdit.setError(this.activity.getResources().getString(R.string.bm_error_title_empty));
      this.activity.titleEdit.requestFocus();
      return;
    }
    if (TextUtils.isEmpty(str))
    {
      this.activity.urlEdit.setError(this.activity.getResources().getString(R.string.bm_error_url_empty));
      this.activity.urlEdit.requestFocus();
      return;
    }
    if ((!str.startsWith("http")) && (!str.startsWith("mx://"))) {
      str = "http://" + str;
    }
    // A null action, or one that is neither edit nor add, writes nothing but still sets result 2
    // and finishes.
    if (this.activity.action != null) {
      if (this.activity.action.equals("com.mx.quickdial.EDIT_QUICKDIAL")) {
        // Only a changed URL is checked against existing entries. Keeping the original URL skips
        // the check, since it would match the row being edited.
        if (!this.activity.originalUrl.equals(str))
        {
          Log.i("isexit", "url: " + str);
          if (QuickDialDbWrapper.hasQuickDialUrl(str)) {
            // When the URL is a duplicate, only the toast appears and the row is left unchanged,
            // but the screen still finishes with result 2 below.
            Toast.makeText(this.activity.hostActivity, this.activity.hostActivity.getText(R.string.quick_dial_url_had_exist), Toast.LENGTH_LONG).show();
          } else {
            QuickDialDbWrapper.updateQuickDialUrl(this.activity.hostActivity, (String)localObject, str, this.activity.quickDialId);
          }
        }
        else
        {
          QuickDialDbWrapper.updateQuickDial((String)localObject, str, this.activity.quickDialId);
        }
      } else if (this.activity.action.equals("com.mx.quickdial.ADD_QUICKDIAL")) {
        QuickDialDbWrapper.addQuickDial(this.activity.hostActivity, (String)localObject, str);
      }
    }
    this.activity.hostActivity.setResult(2);
    this.activity.hostActivity.finish();
    return;
  }
}
