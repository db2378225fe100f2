package com.mx.braretro;

import android.graphics.drawable.Drawable;

/**
 * Menu entry with a command id, an icon, a title, a visibility flag and a group that can be reset.
 */
public abstract interface MxMenuItem {
    
    abstract int getCommandId();
    
    abstract void setCommandId(int cmdId);
    
    abstract void setIcon(Drawable icon);
    
    abstract void setIconResId(int iconResId);
    
    abstract void setTitle(CharSequence title);
    
    abstract void resetGroup();
    
    abstract boolean isVisible();
}
