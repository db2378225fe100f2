/*
 * A safe_url_check point served by reflection. It lazily creates an instance of "<package>.MainEx"
 * from the add-on and calls checkSafeUrl(String) and getCheckSafeFailUrl() on it.
 */
package com.mx.garralia.addons;

import com.mx.calnovan.ReflectionUtil;
import com.mx.calnovan.ReflectionWrapException;

public final class SafeUrlAddon extends BaseAddonPoint
{
    private Object mainObject = null;
    
    public SafeUrlAddon()
    {
    }
    
    private void ensureMainObject()
    {
        if (mainObject == null)
        {
            AndroidAddon aa = (AndroidAddon) super.addon;
            String cls = aa.appInfo.packageName + ".MainEx";
            mainObject = aa.createInstance(cls);
            // If the instance cannot be created, both public methods throw IllegalStateException.
            // A later call tries to create it again.
            if (mainObject == null)
            {
                throw new IllegalStateException("addon main class name not found:");
            }
        }
    }
    
    public boolean checkSafeUrl(String url)
    {
        ensureMainObject();
        // If reflection fails, the URL counts as safe.
        boolean safe = true;
        try
        {
            safe = (Boolean) ReflectionUtil.invokeMethod(mainObject, "checkSafeUrl", new Class[] { String.class },
                    new Object[] { url });
        }
        catch (ReflectionWrapException e)
        {
            e.printStackTrace();
        }
        return safe;
    }
    
    public String getCheckSafeFailUrl()
    {
        ensureMainObject();
        // Stays null if the reflective call fails.
        String newUrl = null;
        try
        {
            newUrl = (String) ReflectionUtil.invokeMethod(mainObject, "getCheckSafeFailUrl", null, null);
        }
        catch (ReflectionWrapException e)
        {
            e.printStackTrace();
        }
        return newUrl;
    }
    
}
