/*
 * For any user who isn't anonymous, starts a favorites sync with a progress dialog; an anonymous
 * user gets a toast and is sent to AccountActivity instead.
 */
package com.mx.garralia.bookmark;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.mx.melberio.AccountManager;
import com.mx.garralia.account.AccountActivity;
import com.mx.garralia.free.mx200000008316.R;

final class SyncClickListener implements View.OnClickListener {
  private BookmarkBottomBar owner;
  
  SyncClickListener(BookmarkBottomBar b) {
    owner = b;
  }
  
  @Override
  public void onClick(View v) {
    if (AccountManager.getInstance().isAnonymousUser() == false) {
      // The shared FavoritesSync instance is kept in the bar's bottomListener; false asks for the
      // progress dialog.
      owner.bottomListener = FavoritesSync.getInstance();
      owner.bottomListener.start(owner.getContext(), false);
    } else {
      Toast.makeText(owner.getContext(), owner.getContext().getString(R.string.sync_no_login), Toast.LENGTH_SHORT).show();
      owner.getContext().startActivity(new Intent(owner.getContext(), AccountActivity.class));
    }
  }
}
