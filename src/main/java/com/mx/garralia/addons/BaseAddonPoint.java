/*
 * An extension point provided by a component of an Android add-on. Icon and title are resources of
 * the add-on, found under names built from extensionPoint and the last segment of className, with
 * a generic name as fallback. execute builds a PLUGIN intent with optional url and title extras
 * and a category mapped from extensionPoint. It then sends it explicitly to className as an
 * activity, broadcast or service, depending on type. className and extensionPoint must be set
 * before any of these calls.
 */
package com.mx.garralia.addons;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.HashMap;

/*
 * The extention point is sent as an intent to an activity,
 * a broadcast receiver or a service of the android addon.
 */
public class BaseAddonPoint extends ExtensionPoint
{
    int type = 0;//activity =0;broadcast=1,service=2
    String className = null;
    
    public BaseAddonPoint()
    {
    
    }
    
    public final Drawable getIcon()
    {
        // Example: className "a.b.ShareTool" and point "m_menu" give "ex_m_menu_sharetool_icon",
        // then the fallback "ex_m_menu_icon". With no dot, lastIndexOf gives -1, so the whole name
        // is used.
        String postFix = className.substring(className.lastIndexOf('.')+1).toLowerCase();
        String iconName = "ex_"+extensionPoint+"_"+postFix+"_icon";
        String genericIcon = "ex_"+extensionPoint+"_icon";
        
        Drawable drawable = getIconByName(iconName);
        if(drawable == null)
        {
            drawable = getIconByName(genericIcon);
        }
        
        return drawable;
    }
    
    public final String getTitle()
    {
        String postFix = className.substring(className.lastIndexOf('.')+1).toLowerCase();
        String titleName = "ex_"+extensionPoint+"_"+postFix+"_text";
        String genericTitle = "ex_"+extensionPoint+"_text";
        
        CharSequence chars = getTextByName(titleName);
        
        if(chars == null)
        {
            chars = getTextByName(genericTitle);
        }
        
        // "noname" is used when both lookups give null or empty text.
        String text = "noname";
        if(!TextUtils.isEmpty(chars))
            text = chars.toString();
        
        return text;
    }
    
    private Drawable getIconByName(String name)
    {
        AndroidAddon android = (AndroidAddon)addon;
        return android.getDrawableRes(name);
    }
    
    private CharSequence getTextByName(String text)
    {
        AndroidAddon android = (AndroidAddon)addon;
        return android.getStringRes(text);
    }
    
    public void execute(Context context, HashMap param)
    {
        String url = null;
        String title = null;
        Intent intent = new Intent();
        // param may be null, as UpdateClickListener passes. Only non-empty url and title values
        // become extras.
        if(param != null)
        {
            url = (String)param.get("url");
            title = (String)param.get("title");
            
            if(!TextUtils.isEmpty(url))
                intent.putExtra("url", url);
            
            if(!TextUtils.isEmpty(title))
                intent.putExtra("title", title);
        }
        intent.setAction("com.mx.intent.action.PLUGIN");
        String category = null;
        String extPoint = extensionPoint;
        // An unknown point name throws before any intent is sent.
        if(extPoint.equals("c_menu_blank"))
        {
            category = "com.mx.intent.category.C_MENU_BLANK";
        }
        else if(extPoint.equals("c_menu_image"))
        {
            category = "com.mx.intent.category.C_MENU_IMAGE";
        }
        else if(extPoint.equals("c_menu_link"))
        {
            category = "com.mx.intent.category.C_MENU_LINK";
        }
        else if(extPoint.equals("c_menu_tab"))
        {
            category = "com.mx.intent.category.C_MENU_TAB";
        }
        else if(extPoint.equals("m_menu"))
        {
            category = "com.mx.intent.category.M_MENU";
        }
        else if(extPoint.equals("main_view"))
        {
            category = "com.mx.intent.category.MAIN";
        }
        else if(extPoint.equals("safe_url_check"))
        {
            category = "com.mx.intent.category.SAFE_URL_CHECK";
        }
        else if(extPoint.equals("c_menu_addr"))
        {
            category = "com.mx.intent.category.C_MENU_ADDR";
        }
        else 
        {
            throw new IllegalStateException("there is not map for this extentioin ponit");
        }
        if(type == 0)
        {
            intent.addCategory(category);
            // setClassName makes the intent explicit, so it reaches only this add-on's component.
            intent.setClassName(addon.getPackageId(), className);
            context.startActivity(intent);
        }
        else if( type == 1)
        {
            //make a broadcast
            intent.addCategory(category);
            // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach add-on packages that are in
            // the stopped state.
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            intent.setClassName(addon.getPackageId(), className);
            context.sendBroadcast(intent);
        }
        else if(type == 2)
        {
            //make a new service
            intent.addCategory(category);
            // The service intent names the addon's component explicitly.
            intent.setClassName(addon.getPackageId(), className);
            context.startService(intent);
        }
        else
        {
            // Any type other than 0, 1 or 2 throws after the category is chosen.
            throw new IllegalStateException("extenson type is not we expected,can't send intent to me");
        }
    }
}
