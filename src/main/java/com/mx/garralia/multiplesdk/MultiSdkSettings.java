/*
 * Holds the web view configuration for one browser and copies it into a WebSettings object.
 * applyContext fills in the app's private storage directories, builds the AppCacheManager whose
 * maximum size becomes the app cache limit, and picks the page cache capacity from the device
 * memory class. applyPreferences maps the stored user choices onto the zoom, plugin, overview,
 * speed mode and reflow fields. applyWebSettings then pushes every field into WebSettings, so it
 * should run after the other two; before applyContext the paths are still null and the cache limit
 * is still Long.MAX_VALUE.
 */
package com.mx.garralia.multiplesdk;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebSettings;

import com.mx.garralia.ApplicationCacheSizeProvider;
import com.mx.garralia.AppCacheManager;
import com.mx.garralia.StorageSpace;
import com.mx.calnovan.ReflectionUtil;
import com.mx.calnovan.ReflectionWrapException;

public class MultiSdkSettings implements WebViewConfigurator {
   private String appCachePath;
   private AppCacheManager appCacheManager;
   private boolean appCacheEnabled = true;
   /**
    * Long.MAX_VALUE means no limit; applyContext replaces it with the AppCacheManager's maximum
    * size.
    */
   private long appCacheMaxSize = 9223372036854775807L;
   private String databasePath;
   /**
    * Public so other classes can read it directly; only applyPreferences changes it, from the
    * enable_auto_reflow preference.
    */
   public boolean autoReflowEnabled = true;
   private boolean databaseEnabled = true;
   private boolean domStorageEnabled = true;
   private boolean geolocationEnabled = true;
   private String geolocationDatabasePath;
   /**
    * MxWebClientViewV8 reads this once in its constructor, so a change made by applyPreferences
    * only reaches views created afterwards.
    */
   public boolean speedModeEnabled = true;
   private WebSettings.ZoomDensity zoomDensity;
   private boolean loadWithOverviewMode;
   private WebSettings.PluginState pluginState;
   /**
    * Passed to the hidden setPageCacheCapacity method; applyContext sets it to 5 or 1 depending on
    * the memory class.
    */
   private int pageCacheCapacity = 5;

   /**
    * These defaults match the fallbacks used in applyPreferences: medium zoom and plugins on
    * demand.
    */
   public MultiSdkSettings() {
      WebSettings.ZoomDensity defaultZoom = WebSettings.ZoomDensity.MEDIUM;
      this.zoomDensity = defaultZoom;
      this.loadWithOverviewMode = true;
      WebSettings.PluginState defaultPluginState = WebSettings.PluginState.ON_DEMAND;
      this.pluginState = defaultPluginState;
   }

   @Override
   public void applyWebSettings(WebSettings settings) {
      settings.setDefaultZoom(this.zoomDensity);
      WebSettings.PluginState plugins = this.pluginState;
      settings.setPluginState(plugins);
      boolean database = this.databaseEnabled;
      settings.setDatabaseEnabled(database);
      boolean domStorage = this.domStorageEnabled;
      settings.setDomStorageEnabled(domStorage);

      // members not in the public WebSettings API are set by reflection
      try {
         // Both reflective steps share one try, so if setting mWorkersEnabled fails, the page
         // cache capacity is not set either; the failure is only printed, and the public settings
         // after the block are still applied.
         ReflectionUtil.setFieldValue(WebSettings.class, settings, "mWorkersEnabled", Boolean.valueOf(true));
         Class[] parameterTypes = new Class[]{Integer.TYPE};
         int capacity = this.pageCacheCapacity;
         ReflectionUtil.invokeMethod(WebSettings.class, settings, "setPageCacheCapacity", parameterTypes, new Object[]{Integer.valueOf(capacity)});
      } catch (ReflectionWrapException e) {
         e.printStackTrace();
      }

      boolean geolocation = this.geolocationEnabled;
      settings.setGeolocationEnabled(geolocation);
      boolean appCache = this.appCacheEnabled;
      settings.setAppCacheEnabled(appCache);
      long maxSize = this.appCacheMaxSize;
      settings.setAppCacheMaxSize(maxSize);
      String cachePath = this.appCachePath;
      settings.setAppCachePath(cachePath);
      // -1 is WebSettings.LOAD_DEFAULT.
      settings.setCacheMode(-1);
      String dbPath = this.databasePath;
      settings.setDatabasePath(dbPath);
      boolean overviewMode = this.loadWithOverviewMode;
      settings.setLoadWithOverviewMode(overviewMode);
      String geolocationPath = this.geolocationDatabasePath;
      settings.setGeolocationDatabasePath(geolocationPath);
   }

   @Override
   public final void applyContext(Context context) {
      // getDir creates the directory if it does not exist; the same path is both the storage
      // location and the size source for the cache manager.
      String cachePath = context.getDir("appcache", Context.MODE_PRIVATE).getPath();
      this.appCachePath = cachePath;
      String storagePath = this.appCachePath;
      StorageSpace storageSpace = new StorageSpace(storagePath);
      String sizePath = this.appCachePath;
      ApplicationCacheSizeProvider sizeProvider = new ApplicationCacheSizeProvider(sizePath);
      AppCacheManager cacheManager = new AppCacheManager(context, storageSpace, sizeProvider);
      this.appCacheManager = cacheManager;
      // The manager's limit replaces the unlimited default, and applyWebSettings later passes it
      // to setAppCacheMaxSize.
      long maxSize = this.appCacheManager.getMaxSize();
      this.appCacheMaxSize = maxSize;
      String dbPath = context.getDir("databases", Context.MODE_PRIVATE).getPath();
      this.databasePath = dbPath;
      String geolocationPath = context.getDir("geolocation", Context.MODE_PRIVATE).getPath();
      this.geolocationDatabasePath = geolocationPath;
      ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
      int memoryClass = activityManager.getMemoryClass();
      // devices with little memory keep a single cached page
      if(memoryClass > 16) {
         this.pageCacheCapacity = 5;
      } else {
         this.pageCacheCapacity = 1;
      }
   }

   @Override
   public final void applyPreferences(SharedPreferences preferences) {
      // A missing key falls back to medium; any stored value other than far or medium, including
      // an unknown one, selects CLOSE.
      String zoom = preferences.getString("default_zoom", "medium");
      if(zoom.equals("far")) {
         this.zoomDensity = WebSettings.ZoomDensity.FAR;
      } else if(zoom.equals("medium")) {
         this.zoomDensity = WebSettings.ZoomDensity.MEDIUM;
      } else {
         this.zoomDensity = WebSettings.ZoomDensity.CLOSE;
      }

      // Only on and off are matched exactly; any other stored value, or a missing key, gives
      // ON_DEMAND.
      String flashControls = preferences.getString("flash_controls", "demand");
      if(flashControls.equals("on")) {
         this.pluginState = WebSettings.PluginState.ON;
      } else if(flashControls.equals("off")) {
         this.pluginState = WebSettings.PluginState.OFF;
      } else {
         this.pluginState = WebSettings.PluginState.ON_DEMAND;
      }

      boolean overviewDefault = this.loadWithOverviewMode;
      // The current field values serve as fallbacks, so a missing key keeps the constructor
      // default; speed mode is the exception and always falls back to true.
      boolean overviewMode = preferences.getBoolean("load_page", overviewDefault);
      this.loadWithOverviewMode = overviewMode;
      boolean speedModeDefault = true;
      boolean speedMode = preferences.getBoolean("webview_load_mode", speedModeDefault);
      this.speedModeEnabled = speedMode;
      boolean autoReflowDefault = this.autoReflowEnabled;
      boolean autoReflow = preferences.getBoolean("enable_auto_reflow", autoReflowDefault);
      this.autoReflowEnabled = autoReflow;
      StringBuilder message = (new StringBuilder()).append("syncExtraSharedPreferences: mEnableSpeedMode: ");
      boolean speedModeState = this.speedModeEnabled;
      String logMessage = message.append(speedModeState).append(this).toString();
   }

   public final AppCacheManager getAppCacheManager() {
      return this.appCacheManager;
   }
}
