/*
 * Lists installed skin packages in an auto-column grid: any app whose metadata has
 * MX_BROWSER_SKIN, plus the host app itself, minus the DIY skin package. It keeps the
 * default_skin_name preference pointing at an installed skin. refreshData rescans the package
 * manager and replaces skins, and onActive then redraws the adapter. Package broadcasts trigger a
 * rescan, and removing the current default skin resets it to the host package and sends
 * skin_broadcast. skinIcon gives other classes in the package access to loadIcon.
 */
package com.mx.garralia.skincenter;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.mx.garralia.addons.MxGridView;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.util.BitmapUtils;
import com.mx.braretro.MxActivity;
import com.mx.braretro.SkinManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class OfficialSkinViewWrapper extends SkinView {
   
    private MxGridView       gridView;
    BaseAdapter              adapter;
    /**
     * Raw list of SkinItem. refreshData replaces it as a whole rather than editing it in place.
     */
    ArrayList                skins      = new ArrayList();
    OfficialSkinBitmapCache  iconLoader = new OfficialSkinBitmapCache(this);

    static Bitmap skinIcon(OfficialSkinViewWrapper wrapper, String skinPkgName) {
        return wrapper.loadIcon(skinPkgName);
    }

    // Makes the given skin the default one and notifies listeners when it changes.
    static void applySkin(OfficialSkinViewWrapper wrapper, SkinItem skinItem) {
        // Comparing first avoids a redundant broadcast when the skin is already the default. When
        // no preference is stored, the default is the host package name.
        if (!skinItem.packageName.equals(ClientViewListener.getPreference(wrapper.activity, "default_skin_name", wrapper.activity.getPackageName()))) {
            ClientViewListener.setPreference(wrapper.activity, "default_skin_name", skinItem.packageName);
            wrapper.activity.sendBroadcast(new Intent("skin_broadcast"));
        }
    }
 
    public OfficialSkinViewWrapper(final MxActivity activity) {
        super(activity);
        gridView = new MxGridView(activity);
        gridView.setHorizontalSpacing(0);
        gridView.setVerticalSpacing(0);
        gridView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        gridView.setSelector(R.drawable.qd_item_bg);
        int columnWidth = activity.getResources().getDimensionPixelSize(R.dimen.official_skin_item_width);
        gridView.setColumnWidth(columnWidth);
        // -1 is GridView.AUTO_FIT, so the column count follows the grid width divided by the
        // column width.
        gridView.setNumColumns(-1);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        // FOCUS_BLOCK_DESCENDANTS keeps focus on the grid, so each cell acts as a whole item.
        gridView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        gridView.setOnItemLongClickListener(new OfficialSkinItemLongClickListener(this));
        gridView.setOnItemClickListener(new OfficialSkinItemClickListener(this));
        gridView.setMenuListener(new SkinContextMenuListener(this));
        adapter = new OfficialSkinViewWrapper$OfficialSkinAdapter(this);
        gridView.setAdapter(adapter);
    }
 
    private ArrayList scanInstalledSkins() {
        ArrayList officialSkins = new ArrayList();
        List installedApplications = activity.getPackageManager().getInstalledApplications(
                PackageManager.GET_META_DATA | PackageManager.GET_UNINSTALLED_PACKAGES);
        for (Iterator iterator = installedApplications.iterator(); iterator.hasNext();) {
            ApplicationInfo applicationInfo = (ApplicationInfo)iterator.next();
            if (applicationInfo.metaData != null) {
                String packageName = applicationInfo.packageName;
                String skinMetaData = applicationInfo.metaData.getString("MX_BROWSER_SKIN");
                // The DIY skin package is skipped even when it declares the metadata.
                if ("com.mx.garralia.skin.diy".equals(packageName)) {
                    continue;
                }
                // The host app counts as a skin even without the metadata entry.
                if (skinMetaData != null || packageName.equals(activity.getPackageName())) {
                    SkinItem skinItem = new SkinItem();
                    try {
                        PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(applicationInfo.packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                        skinItem.versionCode = packageInfo.versionCode;
                        skinItem.versionName = packageInfo.versionName;
                        skinItem.name = SkinManager.getInstance().getSkinName(packageInfo.packageName);
                        skinItem.packageName = packageInfo.applicationInfo.packageName;
                        skinItem.downloading = false;
                        skinItem.hasUpdate = false;
                        skinItem.iconUri = (new StringBuilder("pkg://")).append(skinItem.packageName).toString();
                        skinItem.iconUrl = null;
                        skinItem.downloadUrl = null;
                    } catch (android.content.pm.PackageManager.NameNotFoundException notFoundException) {
                        notFoundException.printStackTrace();
                    }
                    officialSkins.add(skinItem);
                }
            }
        }
        return officialSkins;
    }
 
    /**
     * Linear search that returns the first item with a matching package name, or null.
     */
    private static SkinItem findSkinByPackage(String packageName, ArrayList skins) {
        for (Iterator iterator = skins.iterator(); iterator.hasNext();) {
            SkinItem skinItem = (SkinItem)iterator.next();
            if (skinItem.packageName.equals(packageName)) {
                return skinItem;
            }
        }
        return null;
    }
    
    private Bitmap loadIcon(String skinPkgName) {
        // Precondition: skinPkgName must be in skins, because a null result here would throw on
        // the field access.
        String uriString = findSkinByPackage(skinPkgName, skins).iconUri;
        if (uriString == null)
            return null;
        if (uriString.startsWith("local://"))
          return BitmapFactory.decodeFile(uriString.substring("local://".length()));
        if (uriString.startsWith("pkg://")) {
            PackageManager packageManager = activity.getPackageManager();
            try {
                return BitmapUtils.toBitmap(packageManager.getApplicationIcon(skinPkgName));
            } catch (android.content.pm.PackageManager.NameNotFoundException notFoundException) {
                notFoundException.printStackTrace();
            }
        }
        return null;
    }
 
    @Override
    public final void refreshData() {
        // The scan runs first, and skins is only swapped at the end of the method.
        ArrayList installedSkins = scanInstalledSkins();
        String skinPkgName = ClientViewListener.getPreference(activity, "default_skin_name", activity.getPackageName());
        // If the default skin's package is missing, SkinManager forgets it and the default reverts
        // to the host package.
        if (SkinManager.getInstance().isMissingPackage(skinPkgName)) {
            SkinManager.getInstance().forgetPackage(skinPkgName);
            ClientViewListener.setPreference(activity, "default_skin_name", activity.getPackageName());
        }
        skins = installedSkins;
    }
 
    @Override
    protected final void onActive() {
        Log.i("active", "off onActive is working");
        super.onActive();
        // Redraws from the list built by the last refreshData.
        adapter.notifyDataSetChanged();
    }
 
    @Override
    protected final void onDeActive() {
        super.onDeActive();
        Log.i("active", "off onDeActive is working");
    }
 
    @Override
    public final GridView getGridView() {
        return gridView;
    }
 
    @Override
    public final void handleBroadcast(Intent intent) {
        // Only package-added and package-removed actions are handled; any other action returns
        // before a rescan.
        if (!intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
            if (!intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
                return;
            }
            String packageName = intent.getDataString().substring("package:".length());
            SkinItem packageSkin = findSkinByPackage(packageName, skins);
            // Only removing the current default skin resets the preference and broadcasts; any
            // other removal just rescans.
            if (packageSkin != null) {
                String curr = ClientViewListener.getPreference(activity, "default_skin_name", activity.getPackageName());
                if(packageSkin.packageName.equals(curr)){
	                ClientViewListener.setPreference(activity, "default_skin_name", activity.getPackageName());
	                intent = new Intent("skin_broadcast");
	                activity.sendBroadcast(intent);
                }
           }
        }
        // Both added and removed packages end in a rescan.
        refreshData();
    }
 
}
