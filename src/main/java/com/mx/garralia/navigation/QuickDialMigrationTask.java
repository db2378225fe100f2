/*
 * Background task that prepares quick dials in three steps. First it does a one-time import of
 * enabled main-view add-ons. Next it loads quick dials and schedules icon loads through the
 * manager. Finally, for a signed-in user, it copies the quick-dial rows with source above 1. The
 * import and the copy each run once, guarded by the add-on manager's imported mark and by a
 * preference keyed by "HomeDataHasMoved" plus the user ID.
 */
package com.mx.garralia.navigation;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import java.util.Iterator;

import com.mx.melberio.AccountManager;
import com.mx.garralia.BrowserDatabase;
import com.mx.garralia.ColumnNames;
import com.mx.garralia.addons.AddonManager;
import com.mx.garralia.addons.AddonManager2;
import com.mx.garralia.addons.ExtensionPoint;
import com.mx.braretro.MxAsyncTask;

final class QuickDialMigrationTask extends MxAsyncTask
{
  private Context context;
  private QuickDialManager loader;
  
  QuickDialMigrationTask(QuickDialManager loader, Context context)
  {
    super(null, 8388634);
    this.loader = loader;
    this.context = context;
  }
  
  @Override
  protected final void doInBackground()
  {
    if (!AddonManager.getInstance().isImported())
    {
      Iterator iterator = AddonManager2.getInstance().getEnabledExtendPoints("main_view").iterator();
      while (iterator.hasNext())
      {
        ExtensionPoint element = (ExtensionPoint)iterator.next();
        // An add-on is added only if it is enabled and its package ID is not already a quick-dial
        // URL, so a rerun does not duplicate it.
        if ((element.getAddon().isEnabled()) && (!QuickDialDbWrapper.hasQuickDialUrl(element.getAddon().getPackageId()))) {
          QuickDialDbWrapper.addQuickDialWithIcon(element.getAddon().getName(), element.getAddon().getPackageId(),
              element.getAddon().getIcon());
        }
      }
      // The mark is set after the loop. If the loop throws, the mark stays unset and the import
      // runs again next time.
      AddonManager.getInstance().markImported();
    }
    // Loading comes after the import, so imported add-ons are included in what is loaded.
    this.loader.loadQuickDials(this.context);
    this.loader.scheduleIconLoads();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
    AccountManager.getInstance();
    String name = AccountManager.getCurrentUser().userId;
    AccountManager.getInstance();
    // Anonymous users skip the copy. For other users the flag is stored per user ID, so each
    // account copies once.
    if (!(AccountManager.isAnonymousUser()) && !prefs.getBoolean("HomeDataHasMoved" + name, false))
    {
      Cursor cursor = BrowserDatabase.getInstance().getDefaultDatabase()
          .query("mxquickdial", ColumnNames.SITE_PROJECTION, "source > 1", 
              null, null, null, "position ASC");
      if (cursor.moveToFirst())
      {
        do
        {
          String title = cursor.getString(cursor.getColumnIndex("title"));
          String url = cursor.getString(cursor.getColumnIndex("url"));
          // A row whose URL is already a quick dial is skipped. Any other row is appended at the
          // maximum position plus one, which keeps the cursor's ascending position order.
          if (!QuickDialDbWrapper.hasQuickDialUrl(url))
          {
            int source = cursor.getInt(cursor.getColumnIndex("source"));
            QuickDialDbWrapper.insertQuickDial(title, url, 
                cursor.getString(cursor.getColumnIndex("icon_url")),
                cursor.getBlob(cursor.getColumnIndex("icon")),
                source, QuickDialDbWrapper.getMaxPosition() + 1);
          }
        } while (cursor.moveToNext());
      }
      cursor.close();
      // The flag is committed only after all rows are processed and the cursor is closed.
      prefs.edit().putBoolean("HomeDataHasMoved" + name, true).commit();
    }
  }
}
