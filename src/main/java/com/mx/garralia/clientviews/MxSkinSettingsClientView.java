package com.mx.garralia.clientviews;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.mx.garralia.AppConfig;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.TabEventListener2;
import com.mx.garralia.download.DownloadManager;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.skincenter.MxSkinStoreClientView;
import com.mx.garralia.util.BackgroundPainter;
import com.mx.braretro.MxActionReceiver;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxBroadcastManager;
import com.mx.braretro.MxListView;
import com.mx.braretro.SkinManager;
import com.mx.braretro.TaskExecutor;
import com.mx.braretro.resource.XmlHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * The installed skins and those of the server's skin list. A tap applies an installed skin or
 * downloads one that is not installed; the context menu uninstalls or updates. The list is read
 * in the background (parse) and merged on the UI thread (run).
 */
public class MxSkinSettingsClientView extends MxBrowserClientView implements XmlHandler, Runnable,
		MxActionReceiver {

	/** The rows shown: installed skins first, then the server's skins that are not installed. */
	ArrayList skinList = new ArrayList();
	/** The server's skins, filled by SkinSettingsXmlHandler on the loader's thread. */
	List items = Collections.synchronizedList(new ArrayList());
	SkinListAdapter skinAdapter;
	SkinBitmapCache bitmapCache = new SkinBitmapCache(this);
	SkinItem currentTouchSkin;
	private SkinAdapterHandler handler = new SkinAdapterHandler(this);

	public MxSkinSettingsClientView(MxActivity activity, TabEventListener2 listener) {
		super(activity, listener);
		mUrl = "mx://views/com.mx.garralia.clientviews.MxSkinSettingsClientView";
		MxListView listView = new MxListView(activity);
		listView.setCacheColorHint(0);
		skinAdapter = new SkinListAdapter(this);
		listView.setAdapter(skinAdapter);
		listView.setOnItemClickListener(new SkinItemClickListener(this));
		listView.setContextMenuListener(new SkinContextMenuListener(this));
		setContentView(listView);
		BackgroundPainter.setBackground(SkinManager.getInstance().getSkinResources(),
				SkinManager.getInstance().getSkinResourceId(R.drawable.list_bg), this);
		// Here items is still empty, so only the installed skins are listed.
		run();

		MxSkinStoreClientView.registerPackageFilter(this);
		MxBroadcastManager.getInstance().registerListener("skin_broadcast", this);
		// The view is passed as the XmlHandler, so the server's list arrives through parse.
		MxSkinStoreClientView.loadSkinList(activity, this);
	}

	@Override
	public void parse(XmlPullParser parser) {
		// Cleared first, so a second load replaces the server skins instead of adding to them.
		items.clear();
		new SkinSettingsXmlHandler(this).parse(parser);
		// The merge touches the adapter, so it is posted to the UI thread.
		getActivity().runOnUiThread(this);
	}

	/**
	 * Rebuilds the rows from the installed skins and the server's list: an installed skin with a
	 * newer server version is marked selected (update), a server skin not installed is pinned
	 * (download). Icons missing on disk are fetched afterwards.
	 */
	@Override
	public void run() {
		ArrayList rows = scanInstalledSkins();
		SkinImageDownloadTask iconTask = new SkinImageDownloadTask(this, handler);
		boolean needIcons = false;
		// Iterates a copy, so a parse running on the loader's thread cannot change the list
		// mid-loop.
		for (Iterator iterator = new ArrayList(items).iterator(); iterator.hasNext();) {
			SkinItem serverItem = (SkinItem) iterator.next();
			// A server entry without a package can be neither matched nor installed.
			if (serverItem.packageName == null) {
				continue;
			}
			// The match relies on SkinItem.equals.
			int index = rows.indexOf(serverItem);
			if (index >= 0) {
				SkinItem installed = (SkinItem) rows.get(index);
				installed.url = serverItem.url;
				installed.pkgSize = serverItem.pkgSize;
				// For example, server version 5 over installed 4 marks an update; equal versions
				// clear the mark.
				installed.selected = serverItem.versionCode > installed.versionCode;
			} else {
				SkinItem copy = new SkinItem(this, serverItem);
				// Pinned marks a row that can only be downloaded.
				copy.pinned = true;
				rows.add(copy);
			}
			// Icons are saved as skinDir + package + ".png"; only missing files are fetched.
			if (serverItem.iconUrl != null && !new File(AppConfig.skinDir + serverItem.packageName + ".png").exists()) {
				iconTask.addItem(serverItem);
				needIcons = true;
			}
		}
		// The list is swapped whole, so the adapter never sees a half-built list.
		skinList = rows;
		skinAdapter.notifyDataSetChanged();
		// Submitted only when at least one icon is missing.
		if (needIcons) {
			TaskExecutor.getInstance().submit(iconTask);
		}
	}

	/**
	 * This browser (the built-in skin) and every installed package whose metadata names it a skin.
	 */
	private ArrayList scanInstalledSkins() {
		ArrayList rows = new ArrayList();
		PackageManager packageManager = getActivity().getPackageManager();
		List applications = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
		for (Iterator iterator = applications.iterator(); iterator.hasNext();) {
			ApplicationInfo info = (ApplicationInfo) iterator.next();
			boolean isSkin = info.metaData != null && info.metaData.getString("MX_BROWSER_SKIN") != null;
			// This browser is always listed, as the built-in skin, even without the metadata key.
			if (!isSkin && !info.packageName.equals(getActivity().getPackageName())) {
				continue;
			}
			try {
				PackageInfo packageInfo = packageManager.getPackageInfo(info.packageName, 0);
				SkinItem item = new SkinItem(this);
				item.title = SkinManager.getInstance().getSkinName(info.packageName);
				item.packageName = info.packageName;
				item.versionName = packageInfo.versionName;
				item.versionCode = packageInfo.versionCode;
				rows.add(item);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return rows;
	}

	/**
	 * The saved icon of the package, else the installed package's icon; null when neither.
	 */
	final Bitmap loadSkinBitmap(String packageName) {
		return MxSkinStoreClientView.loadSkinBitmap(getActivity(), packageName);
	}

	final void applySkin(SkinItem item) {
		MxSkinStoreClientView.setDefaultSkin(getActivity(), item.packageName);
		skinAdapter.notifyDataSetChanged();
	}

	/**
	 * Downloads the skin's package from the server's list; a skin the list does not name has
	 * nothing to download.
	 */
	final void updateSkin(SkinItem item) {
		// An installed skin the server's list does not name has no url.
		if (item.url == null) {
			return;
		}
		showToastMessage(getResources().getString(R.string.start_download_tip));
		DownloadManager.startDownload(getActivity(), AppConfig.replaceUrlParams(item.url),
				item.title + item.versionName + ".apk", 3, false, false);
	}

	@Override
	public void onReceiveAction(Context context, Intent intent) {
		if ("skin_broadcast".equals(intent.getAction())) {
			skinAdapter.notifyDataSetChanged();
		} else {
			run();
		}
	}

	@Override
	protected void doLoadUrl(String url) {
	}

	@Override
	public String getTitle() {
		return getActivity().getString(R.string.main_menu_skins);
	}

	@Override
	public void destory() {
		// Unregistered before teardown, so broadcasts stop reaching this view.
		MxBroadcastManager.getInstance().unregisterListener(this);
		super.destory();
	}
}
