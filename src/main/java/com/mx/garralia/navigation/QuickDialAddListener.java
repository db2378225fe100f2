/*
 * Click handler for the add button on an app-center row. It finds the row's item in the current
 * category's adapter. If the item's URL is not yet a quick dial, it inserts the item at the end of
 * the quick-dial order with its cached icon. The add marker switches to added before the insert. A
 * statistic with the category title and the app name is recorded even if the insert threw.
 * Clicking an app that is already present does nothing.
 */
package com.mx.garralia.navigation;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.statistics.StatisticsManager;
import com.mx.garralia.util.BackgroundPainter;
import com.mx.garralia.util.BitmapUtils;

final class QuickDialAddListener
  implements View.OnClickListener
{
  private AppCenterItemView holder;
  
  QuickDialAddListener(AppCenterItemView appItemView)
  {
    this.holder = appItemView;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    // The adapter is chosen by the current category index, so the row's position must belong to
    // the list now shown.
    AppCenterAdapter appCenterAdapter = (AppCenterAdapter)this.holder.activity.adapters.get(this.holder.activity.categoryIds.get(this.holder.activity.currentIndex));
    AppCenterItem appCenterItem = (AppCenterItem)appCenterAdapter.items.get(this.holder.position);
    String title = appCenterItem.name;
    String url = appCenterItem.url;
    String iconUrl = appCenterItem.iconUrl;
    ImageView addIcon = this.holder.addIcon;
    String screen = appCenterItem.screen;
    if (!QuickDialDbWrapper.hasQuickDialUrl(url))
    {
      try
      {
        addIcon.setImageDrawable(this.holder.getResources().getDrawable(R.drawable.nav_app_added));
        BitmapDrawable photo = (BitmapDrawable)appCenterAdapter.icons.get(iconUrl);
        // A new entry goes one past the current maximum position, which places it last.
        int maxPosition = QuickDialDbWrapper.getMaxPosition();
        byte[] icon = null;
        if (photo != null) {
          // Without a cached icon the icon bytes stay null, but the icon URL is still stored.
          icon = BackgroundPainter.bitmapToBytes(BitmapUtils.scaleBitmap(photo.getBitmap()));
        }
        // The source value follows the app's screen field: "fullh" gives 4, "fullv" gives 5, and
        // anything else gives 3.
        int source = 3;
        if ("fullh".equals(screen)) {
          source = 4;
        } else if ("fullv".equals(screen)) {
          source = 5;
        }
        QuickDialDbWrapper.insertQuickDial(title, url, iconUrl, icon, source, maxPosition + 1);
        Toast.makeText(this.holder.activity, this.holder.activity.getText(R.string.quick_dial_add_success), Toast.LENGTH_SHORT).show();
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
      String category = (String)this.holder.activity.adapter.getTitles().get(this.holder.activity.currentIndex);
      StatisticsManager.getInstance();
      StatisticsManager.recordWebSort(1, category, title);
    }
  }
}
