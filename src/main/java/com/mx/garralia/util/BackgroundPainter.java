package com.mx.garralia.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.mx.garralia.AppConfig;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.braretro.SkinManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Static helpers shared by the screens: backgrounds, screen metrics, network state, clipboard,
 * bitmaps, default-browser state and a few formatters.
 */
public final class BackgroundPainter {
    /**
     * Returned by getNetworkType when nothing is connected; no ConnectivityManager type is
     * negative.
     */
    public static final int TYPE_NONE = -1;
    public static final int TYPE_WIFI = ConnectivityManager.TYPE_WIFI;

    /**
     * Sets the resource as the view's background; a bitmap is tiled over the whole view.
     */
    public static void setBackground(Resources res, int id, View view) {
        Drawable drawable = res.getDrawable(id);
        // Only bitmaps can tile; other drawables, such as nine-patches or shapes, stretch over the
        // view as they are.
        if (drawable instanceof BitmapDrawable) {
            ((BitmapDrawable) drawable).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
        view.setBackgroundDrawable(drawable);
    }

    /**
     * The list background: the night one in night mode, else the current skin's.
     */
    public static void setListBackground(View view) {
        if (BrowserPreferences.getInstance().nightModeEnabled) {
            setBackground(view.getResources(), R.drawable.list_bg_night, view);
        } else {
            // The id is mapped into the skin package, because its resource ids differ from the
            // app's own.
            setBackground(SkinManager.getInstance().getSkinResources(),
                    SkinManager.getInstance().getSkinResourceId(R.drawable.list_bg), view);
        }
    }

    /**
     * Width and height follow the current orientation and swap on rotation; getScreenScale does
     * not.
     */
    public static float getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static float getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The longer side of the screen in pixels.
     */
    public static float getScreenScale(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // For example, 720x1280 gives 1280 in both orientations.
        return Math.max(dm.widthPixels, dm.heightPixels);
    }

    /**
     * Pixels per dp.
     */
    public static float getScale(Context context) {
        // For example, 1.5 on a 240 dpi screen, so 48dp is 72 pixels.
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE (0) in landscape, SCREEN_ORIENTATION_PORTRAIT (1)
     * otherwise.
     */
    public static int getScreenOrientation(Context context) {
        // Square and undefined orientations count as portrait.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /**
     * True when the system has an HTTP proxy set, as a WAP access point does.
     */
    public static boolean usesProxy() {
        String host = android.net.Proxy.getDefaultHost();
        // Both null and an empty host mean that no proxy is set.
        return host != null && host.length() > 0;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Null means there is no default network; a network that is still connecting counts as
        // unavailable.
        return info != null && info.isConnected();
    }

    /**
     * The ConnectivityManager type of the connected network, or TYPE_NONE.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        return info.getType();
    }

    public static boolean isSdCardMounted() {
        // A read-only mount reports another state and so counts as not mounted.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getClipboardText(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = cm.getPrimaryClip();
        // A missing or empty clip gives null, never an empty string.
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        // Only the first item is read; coerceToText also turns a URI or intent item into text.
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text == null ? null : text.toString();
    }

    public static void copyToClipboard(Context context, CharSequence text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /**
     * Hands the url to the browser window, in a new tab or in the current one.
     */
    public static void openUrl(String url, boolean newTab, Activity activity) {
        Intent intent = new Intent(newTab ? "com.mx.garralia.OPEN_IN_NEW" : "com.mx.garralia.OPEN_CURRENT");
        intent.setData(Uri.parse(url));
        intent.putExtra("appid", "com.mx.garralia.local");
        // The explicit class keeps the intent inside this app, so other browsers never answer it.
        intent.setClassName(activity, MxBrowserActivity.class.getName());
        activity.startActivity(intent);
    }

    public static void sharePage(Context context, String title, String url) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, url);
        // A chooser is shown every time, titled with the page title.
        context.startActivity(Intent.createChooser(send, title));
    }

    /**
     * Writes the navigation page to the path the navigation view loads from.
     */
    public static void saveNavigationPage(InputStream in, Context context) {
        File target = new File(AppConfig.getInstance().getLoadNavPath());
        target.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(target);
            // Errors are logged, not thrown; the input stream is closed in every case.
            StreamUtil.copy(in, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the bitmap as PNG to the path.
     */
    public static void saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static Bitmap decodeFile(File file) {
        // Null when the file is missing or is not a decodable image.
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * Fetches and decodes an image from an http URL; null when that fails.
     */
    public static Bitmap loadBitmap(String url) {
        byte[] data = HttpClient2.fetchBytes(url);
        if (data == null) {
            return null;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Loads an image from an http(s) URL or a local file path; null when there is none.
     */
    public static Drawable loadDrawable(String source) {
        Bitmap bitmap;
        // The scheme check ignores case; anything else is taken as a file path.
        String lower = source.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            bitmap = loadBitmap(source);
        } else {
            bitmap = BitmapFactory.decodeFile(source);
        }
        return bitmap == null ? null : new BitmapDrawable(bitmap);
    }

    /**
     * The bitmap as PNG bytes.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Bitmaps are drawn filtered and dithered, so they stay smooth while animated.
     */
    public static Drawable transformDrawable(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            ((BitmapDrawable) drawable).setFilterBitmap(true);
            ((BitmapDrawable) drawable).setDither(true);
        }
        return drawable;
    }

    /**
     * True when an http link opens in this app without asking.
     */
    public static boolean isDefaultBrowser(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return info != null && info.activityInfo != null
                && context.getPackageName().equals(info.activityInfo.packageName);
    }

    /**
     * The number of preferred-activity entries this app holds.
     */
    public static int getDefaultBrowserState(Context context) {
        // getPreferredActivities fills these lists; only the count it returns is used.
        ArrayList<IntentFilter> filters = new ArrayList<IntentFilter>();
        ArrayList<ComponentName> activities = new ArrayList<ComponentName>();
        // Zero means this app is the preferred handler for nothing.
        return context.getPackageManager().getPreferredActivities(filters, activities, context.getPackageName());
    }

    /**
     * The label shown for a user agent value; empty when the value is unknown.
     */
    public static CharSequence getUserAgentLabel(Context context, String value) {
        CharSequence[] labels = context.getResources().getTextArray(R.array.pref_user_agent_choices);
        CharSequence[] values = context.getResources().getTextArray(R.array.pref_user_agent_values);
        // The two arrays are paired by index; the shorter one bounds the search.
        for (int i = 0; i < values.length && i < labels.length; i++) {
            if (values[i].equals(value)) {
                return labels[i];
            }
        }
        return "";
    }

    /**
     * The stored download path, or the given default when none is stored.
     */
    public static String getDownloadPathSummary(SharedPreferences prefs, String defaultPath) {
        // The default applies only when the key is absent; a stored empty string is returned as it
        // is.
        return prefs.getString("default_download_path", defaultPath);
    }

    public static String formatFileSize(Context context, long size) {
        // Units and decimals follow the context's locale.
        return Formatter.formatFileSize(context, size);
    }

    /**
     * Today's date in the pattern; empty when the pattern is invalid.
     */
    public static String formatDate(String pattern) {
        try {
            // A new formatter is built on each call, because SimpleDateFormat is not thread-safe;
            // it uses the default locale.
            return new SimpleDateFormat(pattern).format(new Date());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Sets the window brightness from a 0..100 level; a negative level restores the system
     * brightness.
     */
    public static void applyBrightness(int level, Window window) {
        WindowManager.LayoutParams lp = window.getAttributes();
        // For example, 50 gives 0.5. BRIGHTNESS_OVERRIDE_NONE hands control back to the system
        // setting.
        lp.screenBrightness = level < 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : level / 100.0f;
        window.setAttributes(lp);
    }
}
