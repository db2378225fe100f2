package com.mx.garralia.bookmark;

import android.content.Context;
import android.content.Intent;

import com.mx.melberio.AccountManager;
import com.mx.garralia.util.BackgroundPainter;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.preferences.SyncMode;
import com.mx.braretro.MxActionReceiver;
import com.mx.braretro.MxBroadcastManager;

/**
 * Favorite Sync Receiver, which handles the sync favorites action and the WIFI connected action.
 * When the user is logged in and auto WIFI sync is set, it starts the sync task.
 */
public final class FavoriteSyncReceiver implements MxActionReceiver {
  
  /**
   * One shared receiver. The first context passed to getInstance is kept for later calls.
   */
  private static FavoriteSyncReceiver instance = null;
  private Context context = null;
  private FavoritesSync sync = null;
  private boolean registered = false;
  
  /** singleton pattern */
  private FavoriteSyncReceiver(Context ctx) {
    context = ctx;
    MxBroadcastManager.getInstance().registerListener("com.mx.service.SYNC_MXFAV", 
        this);
    MxBroadcastManager.getInstance().registerListener("com.mx.garralia.CONN_WIFI_ACTIVITY", 
        this);
  }
  
  public static synchronized FavoriteSyncReceiver getInstance(Context ctx) {
    if (instance == null) {
      instance = new FavoriteSyncReceiver(ctx);
    }
    return instance;
  }
  
  /**
   * Schedules the sync favorites action, only once.
   */
  public final void register() {
    // Guards against scheduling the repeating alarm twice from the same process.
    if (registered == false) {
      MxBroadcastManager.getInstance().scheduleRepeatingAlarm(
          "com.mx.service.SYNC_MXFAV");
      registered = true;
    }
  }

  /**
   * receive action for action to start sync favorite or action to tell WIFI connected.
   * 
   * @param ctx context 
   * @param intent intent, contains the action
   */
  @Override
  public final void onReceiveAction(Context ctx, Intent intent) {
    // Nothing is synced for a user who is not logged in, whatever the action.
    if (AccountManager.getInstance().isLoggedIn() == false) {
      return;
    }
    
    // A WIFI connection starts a sync straight away, without checking the network type again, but
    // only in Auto_WIFI mode.
    if (intent.getAction().equals("com.mx.garralia.CONN_WIFI_ACTIVITY")) {
      if (BrowserPreferences.getInstance().syncMode == SyncMode.Auto_WIFI) {
        sync = FavoritesSync.getInstance();
        /** really start sync task */
        sync.start(context, true);
      }
      return;
    } else if (intent.getAction().equals("com.mx.service.SYNC_MXFAV") == false) {
      return;
    }
    
    // The alarm path uses the stored context, not the one passed in, so it stops when that context
    // is absent.
    if (context == null) {
      return;
    }
    int networkType = BackgroundPainter.getNetworkType(context);
    SyncMode syncMode = BrowserPreferences.getInstance().syncMode;
    if (networkType == BackgroundPainter.TYPE_NONE) {
      return;
    }
    // The alarm only syncs over WIFI in Auto_WIFI mode. Other network types and modes do nothing
    // here.
    if (networkType == BackgroundPainter.TYPE_WIFI && syncMode == SyncMode.Auto_WIFI) {
      sync = FavoritesSync.getInstance();
      sync.start(context, true);
    }
    
  }
 
}
