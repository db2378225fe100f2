/*
 * Base for the skin center pages. It holds the activity and an active flag that onActive and
 * onDeActive set, so subclasses that override them must call super to keep isActive correct.
 */
package com.mx.garralia.skincenter;

import android.content.Intent;
import android.widget.GridView;

import com.mx.braretro.MxActivity;

public abstract class SkinView{

	protected MxActivity activity;
	
    public SkinView(MxActivity skinActivity) {
        activity = skinActivity;
    }
 
    protected abstract GridView getGridView();
 
    /**
     * By default, broadcasts are ignored.
     */
    void handleBroadcast(Intent intent) {}
 
    protected void onActive() {
        active = true;
    }
 
    protected final boolean isActive() {
        return active;
    }
 
    protected void onDeActive() {
        active = false;
    }
 
    protected void onDestroy() {       
    }
 
    protected abstract void refreshData();
 
    private boolean active;
}
