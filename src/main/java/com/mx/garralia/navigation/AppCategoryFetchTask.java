/*
 * Background task that downloads the app category list for the activity's language and caches the
 * raw JSON in preferences under "sorts" plus the language. It then fetches each category's app
 * list and caches it under "sort" plus that category's cateid. Each response is committed as soon
 * as it arrives, so a failure part-way keeps the entries already stored.
 */
package com.mx.garralia.navigation;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import com.mx.garralia.util.HttpClient2;
import com.mx.braretro.MxAsyncTask;

final class AppCategoryFetchTask extends MxAsyncTask
{
  private AppCenterHandler owner;
  
  AppCategoryFetchTask(AppCenterHandler appCenterController)
  {
    super(8389635, (byte)0);
    this.owner = appCenterController;
  }
  
  @Override
  protected final void doInBackground()
  {
    try
    {
      String str = HttpClient2.fetchString("http://apps.example/webapp/appstore.php?lang=" + this.owner.activity.language);
      SharedPreferences sharedPreferences = this.owner.activity.prefs;
      sharedPreferences.edit().putString("sorts" + this.owner.activity.language, str).commit();
      JSONArray jsonArray = new JSONObject(str).getJSONArray("appcate");
      int i = 0;
      while (i < jsonArray.length())
      {
        JSONObject jsonObject = jsonArray.getJSONObject(i);
        String str2 = HttpClient2.fetchString("http://apps.example/webapp/fetchapp.php?cateid=" + jsonObject.getInt("cateid"));
        sharedPreferences = this.owner.activity.prefs;
        sharedPreferences.edit().putString("sort" + jsonObject.getInt("cateid"), str2).commit();
        
        i += 1;
      }
    }
    catch (Exception localException)
    {
      // Any network or JSON error ends the loop and is only printed. Nothing tells the owner that
      // the fetch stopped early.
      localException.printStackTrace();
    }
  }
}
