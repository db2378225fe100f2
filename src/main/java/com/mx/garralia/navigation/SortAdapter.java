/*
 * Adapter for the app-center category list. loadTitles copies each category's title from the
 * activity's categories JSON. getView shows each title, coloring the selected one black and
 * drawing an underline image beneath it. The selection is set from outside through
 * setSelectedIndex and appears only when rows are bound again. getTitles returns the live list
 * itself, which the add handler uses to name the category in statistics.
 */
package com.mx.garralia.navigation;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.garralia.free.mx200000008316.R;

import java.util.ArrayList;

import org.json.JSONObject;

final class SortAdapter extends BaseAdapter
{
  private MxAppCenterActivity activity;
  private ArrayList titles = new ArrayList();
  /**
   * Starts at 0, so the first category is highlighted until the selection changes.
   */
  private int selectedIndex = 0;
  /**
   * This field and the two below are scratch references, overwritten on every getView call and
   * meaningful only during a bind.
   */
  private TextView sortText;
  private LinearLayout lineContainer;
  private ImageView lineImage;
  
  SortAdapter(MxAppCenterActivity paramMxAppCenterActivity)
  {
    this.activity = paramMxAppCenterActivity;
  }
  
  public final void loadTitles()
  {
    try
    {
      // The list is cleared first so a reload does not duplicate titles. A JSON error part-way
      // leaves only the titles read so far.
      this.titles.clear();
      int i = 0;
      // The loop reads categoryCount entries, not the length of the JSON array.
      while (i < this.activity.categoryCount)
      {
        JSONObject jsonObject = this.activity.categories.getJSONObject(i);
        this.titles.add(jsonObject.getString("title"));
        i += 1;
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
  
  public final void setSelectedIndex(int paramInt)
  {
    this.selectedIndex = paramInt;
  }
  
  @Override
  public final int getCount()
  {
    return this.titles.size();
  }
  
  @Override
  public final Object getItem(int paramInt)
  {
    return this.titles.get(paramInt);
  }
  
  @Override
  public final long getItemId(int paramInt)
  {
    return paramInt;
  }
  
  @Override
  public final View getView(int paramInt, View convertView, ViewGroup paramViewGroup)
  {
    if (convertView == null)
    {
      convertView = View.inflate(this.activity, R.layout.nav_app_center_sort_item, null);
    }
    this.sortText = ((TextView)convertView.findViewById(R.id.app_center_sort_text));
    this.sortText.setText((CharSequence)this.titles.get(paramInt));
    if (paramInt == this.selectedIndex) {
      this.sortText.setTextColor(this.activity.getResources().getColor(R.color.black));
    } else {
      this.sortText.setTextColor(this.activity.getResources().getColor(R.color.app_center_class_color));
    }
    // On every bind, earlier lines are removed, and an 80x4 pixel line is added for the selected row.
    this.lineContainer = ((LinearLayout)convertView.findViewById(R.id.app_center_sort_line));
    this.lineContainer.removeAllViews();
    if (paramInt == this.selectedIndex)
    {
      this.lineImage = new ImageView(this.activity);
      this.lineImage.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.nav_class_line));
      ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(80, 4);
      this.lineImage.setLayoutParams(params);
      this.lineImage.setScaleType(ImageView.ScaleType.FIT_XY);
      this.lineContainer.addView(this.lineImage);
    }
    convertView.setTag(Integer.valueOf(paramInt));
    
    return convertView;
  }
  
  public final ArrayList getTitles()
  {
    return this.titles;
  }
}
