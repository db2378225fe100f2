package com.mx.garralia.addons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.webkit.WebView;
import android.widget.Toast;

import com.mx.calnovan.FileUtil;

import java.io.File;
import java.util.HashMap;

/*
 * jsAddonPoint differ from other addon point,it has no intent filter,it runs the script or html
 * file and the icon file found in the addon's directory.
 */
public final class JsAddonPoint extends ExtensionPoint
{
    String scriptFile = null;
    String iconFile = null;
    String mainFile = null;
    
    public JsAddonPoint()
    {
    }
    
    /**
     * Decodes the icon as 120 dpi and scales it to 160 dpi, so a 48 px file comes out as 64 px.
     * Returns null when no icon is set or the file is absent.
     */
    public Drawable getIcon()
    {
        BitmapDrawable bitmap = null;
        if(iconFile != null)
        {
            String fullPathIcon = addonDirectory()+"/"+iconFile;
            if(new File(fullPathIcon).exists())
            {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inScaled = true;
                options.inDensity = 120;
                options.inTargetDensity = 160;
                Bitmap raw = BitmapFactory.decodeFile(fullPathIcon,options);
                bitmap = new BitmapDrawable(raw);
            }
        }
        return bitmap;
    }
    
    /**
     * The title is the script file name, which may be null.
     */
    public String getTitle()
    {
        return scriptFile;
    }
    
    private String addonDirectory()
    {
        return ((WebAddon)addon).baseDir;
    }
    
    
    /**
     * param must not be null, because its "webview" entry is read without a check.
     */
    public void execute(Context context, HashMap param)
    {
        //try get web page
        WebView webview = (WebView)param.get("webview");
        if(webview != null)
        {
            //run the main file of the addon on the current page
            if(mainFile != null)
            {
                String html = mainFile.toString();
                // Any name containing ".js" counts as a script. Its text is loaded as a
                // javascript: URL, and the prefix is added when the file lacks it.
                if(html.toString().contains(".js"))
                {
                    //if js file,do job, javascript file should begin with javascript: to make effect
                    String jsFileToAccess = addonDirectory()+"/"+html;
                    String script = FileUtil.readFileToString(new File(jsFileToAccess));
                    if(!script.startsWith("javascript:"))
                        script = "javascript:"+script;
                    webview.loadUrl(script);
                }
                else if(html.matches("^\\w+\\.html?$"))
                {
                    //if it is html file,to do job
                    String htmlFileToAccess = addonDirectory()+"/"+html;
                    webview.loadUrl("file://"+htmlFileToAccess);
                }
            }
            else
            {
                Toast.makeText(context,"not found main file",Toast.LENGTH_LONG).show();
            }

            
        }
        else
        {
            Toast.makeText(context,"currnet page is not webview",Toast.LENGTH_LONG).show();
        }

    }
}
