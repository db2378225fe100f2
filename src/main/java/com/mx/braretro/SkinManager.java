/*
 * Resolves drawables, colors, dimensions, strings and animations from a skin package named by the
 * "default_skin_name" entry of the "skin" preferences, falling back to the application's own
 * resources when the package or a resource is missing. getSkinContext picks the package context,
 * mapResourceId translates an application id into that package's id by entry name and type, and
 * each getter reads from whichever side resolved. setContext must run before any lookup, since
 * every path reads appContext.
 */
package com.mx.braretro;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.WindowManager;

import com.mx.garralia.util.BitmapUtils;
import com.mx.garralia.util.BackgroundPainter;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.free.mx200000008316.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public final class SkinManager {

    /**
     * Skin package names whose context could not be created; getSkinContext goes straight to
     * appContext for these until forgetPackage removes the name.
     */
    private List missingPackages;

    private static SkinManager instance = null;
    private Context appContext;

    private SkinManager()
    {
        missingPackages = new ArrayList();
    }

    public static SkinManager getInstance()
    {
        if(instance == null)
            instance = new SkinManager();
        return instance;
    }

    public final void setContext(Context ctx)
    {
        appContext = ctx;
    }

    /**
     * Removes every matching entry, since the loop keeps going after a match; after this the
     * package is tried again on the next lookup.
     */
    public final void forgetPackage(String pkgName)
    {
        for(Iterator iterator = missingPackages.iterator(); iterator.hasNext();)
        {
            String tempPkg = (String)iterator.next();
            if(tempPkg.equals(pkgName))
                iterator.remove();
        }
    }

    public final boolean isMissingPackage(String pkgName)
    {
        boolean ret = false;
        String tempPkg;
        for(Iterator iterator = missingPackages.iterator(); iterator.hasNext();)
        {
            tempPkg = (String)iterator.next();
            if(tempPkg.equals(pkgName))
            {
                ret = true;
                break;
            }
        }

        return ret;
    }

    /**
     * Returns appContext for the application's own package, for a package already recorded as
     * missing, and when createPackageContext fails with NameNotFoundException, which also records
     * the package; otherwise returns a context for the skin package including its code.
     */
    private Context getSkinContext(String pkgName)
    {
        Context ret = null;
        if(pkgName.equals(appContext.getPackageName()))
            ret = appContext;
        else
            try
            {
                if(isMissingPackage(pkgName))
                {
                    String ps1 = (new StringBuilder("not found packatge:")).append(pkgName).append("use defualt package").toString();
                    ret = appContext;
                } else
                {
                    ret = appContext.createPackageContext(pkgName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
                }
            }
            catch(PackageManager.NameNotFoundException e)
            {
                String ps = (new StringBuilder("not found packatge:")).append(pkgName).toString();
                if(!isMissingPackage(pkgName))
                    missingPackages.add(pkgName);
                ret = appContext;
            }
        return ret;
    }


    /**
     * Relies on reference identity: getSkinContext hands back appContext itself on every fallback,
     * so those ids pass unchanged. Otherwise the entry name and type, such as
     * drawable/main_frame_bg, are looked up in the skin package, and 0 from getIdentifier tells
     * callers to use the application's resource.
     */
    private int mapResourceId(Context skinCtx, int resId)
    {
        int ret = resId;
        if(skinCtx != appContext)
        {
            String tempName = appContext.getResources().getResourceEntryName(resId);
            String tempType = appContext.getResources().getResourceTypeName(resId);
            ret = skinCtx.getResources().getIdentifier(tempName,tempType, skinCtx.getPackageName());
        }
        return ret;
    }


    /**
     * Can return 0 when the selected skin lacks the resource, since no fallback to defaultResId is
     * applied here.
     */
    public final int getSkinResourceId(int defaultResId)
    {
        Context skinCtx = getSkinContext(getSkinPreference("default_skin_name"));
        int ret = mapResourceId(skinCtx, defaultResId);
        return ret;
    }


    public final Resources getSkinResources()
    {
        Context skinCtx = getSkinContext(getSkinPreference("default_skin_name"));
        return skinCtx.getResources();
    }

    /**
     * Reads skin_name from the given package rather than the preferred skin, falling back to the
     * application's own skin_name string when the package lacks it.
     */
    public final String getSkinName(String pkgName)
    {
        String ret = null;
        Context skinCtx = getSkinContext(pkgName);
        int resId = mapResourceId(skinCtx, R.string.skin_name);
        if(resId <= 0)
        {
            String ps = (new StringBuilder("not found resource id in package:")).append(pkgName).append("use default context").toString();
            ret = appContext.getString(R.string.skin_name);
        } else
        {
            ret = skinCtx.getString(resId);
        }
        return ret;
    }

    public final Drawable getSkinDrawable(int id)
    {
        String skinPkg = getSkinPreference("default_skin_name");
        Drawable ret = getDrawableFrom(skinPkg, id);
        // With animation enabled, a second copy is loaded and passed through
        // BackgroundPainter.transformDrawable, and that result is returned in place of the plain
        // drawable.
        if(BrowserPreferences.getInstance().animationEnabled){
            ret = BackgroundPainter.transformDrawable(getDrawableFrom(skinPkg, id));
        }
        return ret;
    }

    private Drawable getDrawableFrom(String skinPkg, int id)
    {
        Drawable ret = null;
        Context skinCtx = getSkinContext(skinPkg);
        int resId = mapResourceId(skinCtx, id);
        // A non-positive id means the skin lacks this entry, so the original id is loaded from the
        // application's resources; the same fallback pattern repeats in the other getters.
        if(resId <= 0)
        {
            String ps = (new StringBuilder("not found resource id in package:")).append(skinPkg).append("use default context").toString();
            ret = appContext.getResources().getDrawable(id);
        } else
        {
            ret = skinCtx.getResources().getDrawable(resId);
        }
        return ret;
    }

    public final int getTabCoverWidth()
    {
        String skinPkg = getSkinPreference("default_skin_name");
        int ret = 0;
        Context skinCtx = getSkinContext(skinPkg);
        int resId = mapResourceId(skinCtx, R.dimen.tab_widget_cover_width);
        if(resId <= 0)
        {
            String ps = (new StringBuilder("not found resource id in package:")).append(skinPkg).append("use default context").toString();
            ret = appContext.getResources().getDimensionPixelSize(R.dimen.tab_widget_cover_width);
        } else
        {
            ret = skinCtx.getResources().getDimensionPixelSize(resId);
        }
        return ret;
    }

    public final int getSkinColor(int id)
    {
        String skinPkg = getSkinPreference("default_skin_name");
        int ret = 0;
        Context skinCtx = getSkinContext(skinPkg);
        int resId = mapResourceId(skinCtx, id);
        if(resId <= 0)
        {
            String ps = (new StringBuilder("not found resource id in package:")).append(skinPkg).append("use default context").toString();
            ret = appContext.getResources().getColor(id);
        } else
        {
            ret = skinCtx.getResources().getColor(resId);
        }
        return ret;
    }

    /**
     * With nothing stored, the default is the application's own package name, so getSkinContext
     * returns appContext and every id passes through unchanged.
     */
    private String getSkinPreference(String key)
    {
        String ret = null;
        SharedPreferences prefs = appContext.getSharedPreferences("skin", Context.MODE_PRIVATE);
        ret = prefs.getString(key, appContext.getPackageName());
        return ret;
    }

    /**
     * Parses the animation XML into an AnimationDrawable from the skin or application resources; a
     * missing resource, parse error or read error is printed and null is returned.
     */
    public final Drawable getSkinAnimation(int id)
    {
        String skinPkg = getSkinPreference("default_skin_name");
        Drawable ret = null;
        try
        {
            Context skinCtx = getSkinContext(skinPkg);
            int resId = mapResourceId(skinCtx, id);
            if(resId <= 0)
            {
                String ps = (new StringBuilder("not found resource id in package:")).append(skinPkg).append("use default context").toString();
                ret = AnimationDrawable.createFromXml(appContext.getResources(), appContext.getResources().getAnimation(id));
            } else
            {
                ret = AnimationDrawable.createFromXml(skinCtx.getResources(), skinCtx.getResources().getAnimation(resId));
            }
        }
        catch(Resources.NotFoundException e)
        {
            e.printStackTrace();
        }
        catch(XmlPullParserException e)
        {
            e.printStackTrace();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * True only when the stored skin package is the diy skin package name.
     */
    public final boolean isDiySkin()
    {
        String skin_name = getSkinPreference("default_skin_name");
        return skin_name != null && "com.mx.garralia.skin.diy".equals(skin_name);
    }

    public final Drawable getDiySkinDrawable()
    {
        SharedPreferences prefs = appContext.getSharedPreferences("skin", Context.MODE_PRIVATE);
        String diyPicPath = prefs.getString("diy_skin_pic", null);
        Drawable ret = null;
        // With no picture path stored, or an empty one, the drawable comes from the diy skin
        // package, which itself falls back to the application's main_frame_bg.
        if(diyPicPath == null || "".equals(diyPicPath))
        {
            ret = getDrawableFrom("com.mx.garralia.skin.diy", R.drawable.main_frame_bg);
        } else
        {
            int samp = 2;
            Bitmap bitmap = null;
            try
            {
                // If decoding at full size throws anything, an OutOfMemoryError included, the file
                // is decoded again with inSampleSize 2, halving each dimension: a 2000x1200 image
                // becomes 1000x600.
                bitmap = BitmapFactory.decodeFile(diyPicPath);
            }
            catch(Throwable e)
            {
                e.printStackTrace();
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inSampleSize = samp;
                bitmap = BitmapFactory.decodeFile(diyPicPath, opt);
            }
            WindowManager wm = (WindowManager)appContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            int orientation = display.getOrientation();
            String ps = (new StringBuilder("orientation: ")).append(orientation).toString();
            // Only for orientation values 1 and 3 is the bitmap scaled to the screen width and
            // height reported by BackgroundPainter; otherwise it keeps its decoded size.
            if(orientation == 1 || orientation == 3)
                bitmap = BitmapUtils.scale(bitmap, (int)BackgroundPainter.getScreenWidth(appContext), (int)BackgroundPainter.getScreenHeight(appContext));
            BitmapDrawable bmpDrawable = new BitmapDrawable(bitmap);
            ret = bmpDrawable;
        }
        return ret;
    }
}
