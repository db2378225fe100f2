/*
 * List adapter for one app-center category. loadItems turns the activity's appArray JSON into
 * AppCenterItem rows, and getView binds each item's name, description, icon, add state and star
 * rating into an AppCenterItemView. Icons arrive separately through putIcon, keyed by icon URL.
 * Rows without a loaded icon show a default image until the list is bound again.
 */
package com.mx.garralia.navigation;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mx.garralia.AppConfig;
import com.mx.garralia.free.mx200000008316.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

final class AppCenterAdapter extends BaseAdapter
{
  private MxAppCenterActivity activity;
  /**
   * AppCenterItem objects in JSON order, so list indexes equal adapter positions.
   */
  List items = new ArrayList();
  /**
   * Maps an icon URL to its Drawable. A missing key and a null value both count as not loaded.
   */
  HashMap icons = new HashMap();
  /**
   * Not read in this class. The refresh task sets it to true before loading items.
   */
  boolean loaded = false;
  /**
   * Scratch reference to the item being bound. It is meaningful only during getView.
   */
  private AppCenterItem currentItem;
  
  AppCenterAdapter(MxAppCenterActivity paramMxAppCenterActivity)
  {
    this.activity = paramMxAppCenterActivity;
  }
  
  @Override
  public final int getCount()
  {
    return this.items.size();
  }
  
  @Override
  public final Object getItem(int paramInt)
  {
    return this.items.get(paramInt);
  }
  
  @Override
  public final long getItemId(int paramInt)
  {
    return paramInt;
  }
  
  @Override
  public final View getView(int paramInt, View convertView, ViewGroup paramViewGroup)
  {
    if (convertView == null) {
      // A new row is built only when no recycled view is offered. Every field below is set on each
      // bind, so a recycled row never keeps the old item's data.
      convertView = new AppCenterItemView(this.activity, this.activity);
    }
    this.currentItem = ((AppCenterItem)this.items.get(paramInt));
    ((AppCenterItemView)convertView).position = paramInt;
    ((AppCenterItemView)convertView).nameView.setText(this.currentItem.name);
    ((AppCenterItemView)convertView).introView.setText(this.currentItem.description);
    if ((!this.icons.containsKey(this.currentItem.iconUrl)) || (this.icons.get(this.currentItem.iconUrl) == null)) {
      ((AppCenterItemView)convertView).iconView.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.qd_icon_default));
    } else {
      ((AppCenterItemView)convertView).iconView.setImageDrawable((Drawable)this.icons.get(this.currentItem.iconUrl));
    }
    String url = this.currentItem.url;
    ImageView addIcon = ((AppCenterItemView)convertView).addIcon;
    // The add marker is looked up in the database on every bind, so it also reflects quick dials
    // added elsewhere.
    if (QuickDialDbWrapper.hasQuickDialUrl(url)) {
      addIcon.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.nav_app_added));
    } else {
      addIcon.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.nav_app_add));
    }
    // Ratings show only when the language contains "zh". Otherwise the whole star row is hidden.
    if (AppConfig.getInstance().getLocaleLanguage().contains("zh")) {
      // full stars, an optional half star, then empty stars up to five
      int i;
      // Example: a rating of 3.5 gives full stars at indexes 0 to 2, a half star at index 3
      // because 3.5 % 1 is 0.5, and an empty star at index 4.
      for (i = 0; i < (int)Math.floor(this.currentItem.rating); ++i) {
        ((ImageView)((AppCenterItemView)convertView).findViewById(MxAppCenterActivity.starViewIds[i])).setImageResource(R.drawable.full_star);
      }
      // Only an exact .5 fraction draws a half star. A rating of 3.7 gives 3 full stars and 2
      // empty ones.
      if (this.currentItem.rating % 1.0D == 0.5D)
      {
        ((ImageView)((AppCenterItemView)convertView).findViewById(MxAppCenterActivity.starViewIds[i])).setImageResource(R.drawable.half_star);
        i += 1;
      }
      while (i < 5)
      {
        ((ImageView)((AppCenterItemView)convertView).findViewById(MxAppCenterActivity.starViewIds[i])).setImageResource(R.drawable.no_star);
        
        i += 1;
      }
    }
    else
    {
      ((AppCenterItemView)convertView).findViewById(R.id.nav_app_stars).setVisibility(View.GONE);
    }
    return convertView;
  }
  
  public final void putIcon(String paramString, Drawable icon)
  {
    this.icons.put(paramString, icon);
  }
  
  public final void loadItems()
  {
    try
    {
      int i = 0;
      while (i < this.activity.appArray.length())
      {
        AppCenterItem appCenterItem = new AppCenterItem(this.activity);
        JSONObject jsonObject = this.activity.appArray.getJSONObject(i);
        // A missing icon, appname, desc, url or screen key throws and ends the loop. Items parsed
        // before it stay in the list.
        appCenterItem.iconUrl = jsonObject.getString("icon");
        appCenterItem.name = jsonObject.getString("appname");
        appCenterItem.description = jsonObject.getString("desc");
        appCenterItem.url = jsonObject.getString("url");
        appCenterItem.screen = jsonObject.getString("screen");
        if (jsonObject.has("rating")) {
          appCenterItem.rating = jsonObject.getDouble("rating");
        } else {
          // An entry without a rating defaults to 5.0, which shows five full stars.
          appCenterItem.rating = 5.0D;
        }
        this.items.add(appCenterItem);
        
        ++i;
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
}
