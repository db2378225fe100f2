/*
 * Base for one entry point an add-on exposes. extensionPoint holds its name, such as "main_view"
 * or "m_menu", and addon holds its owner; code in the same package fills both. Subclasses supply
 * execute, icon and title.
 */
package com.mx.garralia.addons;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

/*
 * abstract extend point,subclass may implement by java,js addon and so on
 */
public abstract class ExtensionPoint
{
    String extensionPoint = null;
    Addon addon = null;
    
    public final String getExtensionPoint()
    {
        return extensionPoint;
    }
    
    public final Addon getAddon()
    {
        return addon;
    }
    
    public abstract void execute(Context context, HashMap param);
    
    public abstract Drawable getIcon();
    
    public abstract String getTitle();
    
    public String toString() {
    	return "exPoint:" + extensionPoint + " impl class:" + this.getClass().getName() + "\n";
    }
}
