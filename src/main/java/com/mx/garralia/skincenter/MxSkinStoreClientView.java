/*
 * The constructor builds the grid and shows the built-in skin at once by calling run directly. It
 * then registers for package and skin broadcasts and starts the list download with itself as
 * XmlHandler. parse fills loadedItems and loadedIcons off the UI thread and then posts run to
 * handler. run rebuilds skinItems with the built-in skin at index 0, caches the icons, recomputes
 * the install state and sends message 1. Broadcasts repeat those last two steps, except that skin
 * changes skip the install check.
 */
package com.mx.garralia.skincenter;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.garralia.AppConfig;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.TabEventListener2;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.task.ContentLoader;
import com.mx.garralia.util.BackgroundPainter;
import com.mx.garralia.util.BitmapUtils;
import com.mx.braretro.MxActionReceiver;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxBroadcastManager;
import com.mx.braretro.SkinManager;
import com.mx.braretro.TaskExecutor;
import com.mx.braretro.resource.XmlHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The skin store (mx://skstore): the built-in skin and the skins of the server's skin list, each
 * to download, to use, or to open on its detail page. The list is read in the background (parse)
 * and shown on the UI thread (run).
 */
public class MxSkinStoreClientView extends MxBrowserClientView implements XmlHandler, Runnable,
		MxActionReceiver {

	/**
	 * After run, index 0 always holds the built-in skin; the install-state loop relies on that and
	 * starts at 1.
	 */
	ArrayList skinItems = new ArrayList();
	SkinStoreAdapter adapter;
	SkinBitmapCache bitmapCache = new SkinBitmapCache(this);
	SkinStoreHandler handler = new SkinStoreHandler(this);
	/**
	 * Icons are square: the height copies the width.
	 */
	int iconWidth;
	int iconHeight;
	/** Skins and icons read by the last parse, handed to the UI thread. */
	private ArrayList loadedItems = new ArrayList();
	private HashMap loadedIcons = new HashMap();

	/**
	 * The icon saved for the package, else the icon of the installed package; null when neither.
	 */
	static Bitmap skinIcon(MxSkinStoreClientView storeView, String packageName) {
		return loadSkinBitmap(storeView.getActivity(), packageName);
	}

	/**
	 * Makes the skin the current one and tells the skinned views.
	 */
	static void applySkin(MxSkinStoreClientView storeView, SkinItem skinItem) {
		// Goes through setDefaultSkin, so applying the current skin again sends no broadcast.
		setDefaultSkin(storeView.getActivity(), skinItem.packageName);
	}

	/**
	 * The icon saved for the package, else the icon of the installed package; null when neither.
	 * The skin store and the skin settings list show their icons with it.
	 */
	public static Bitmap loadSkinBitmap(MxActivity activity, String packageName) {
		// A saved icon wins over the installed package's icon, so an icon fetched by parse shows
		// before the skin is installed.
		File iconFile = new File(AppConfig.skinDir + packageName + ".png");
		if (iconFile.exists()) {
			return BitmapFactory.decodeFile(iconFile.getPath());
		}
		try {
			// getApplicationIcon throws NameNotFoundException for a package that is not installed,
			// and that becomes null.
			return BitmapUtils.toBitmap(activity.getPackageManager().getApplicationIcon(packageName));
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * Makes the package the current skin and tells the skinned views, unless it already is.
	 */
	public static void setDefaultSkin(MxActivity activity, String packageName) {
		// The stored name defaults to this app's own package, the built-in skin; an equal name
		// means no change and no broadcast.
		if (!packageName.equals(ClientViewListener.getPreference(activity, "default_skin_name", activity.getPackageName()))) {
			ClientViewListener.setPreference(activity, "default_skin_name", packageName);
			// skin_broadcast is the action the skin center and this store register for.
			activity.sendBroadcast(new Intent("skin_broadcast"));
		}
	}

	/**
	 * Registers the receiver for packages added and removed.
	 */
	public static void registerPackageFilter(MxActionReceiver receiver) {
		IntentFilter packageFilter = new IntentFilter();
		packageFilter.addAction("android.intent.action.PACKAGE_ADDED");
		packageFilter.addAction("android.intent.action.PACKAGE_REMOVED");
		// Package broadcasts carry a package: URI, so a filter without this scheme would match
		// none of them.
		packageFilter.addDataScheme("package");
		MxBroadcastManager.getInstance().registerFilter(packageFilter, receiver);
	}

	/**
	 * Reads the server's skin list in the background and hands it to the handler.
	 */
	public static void loadSkinList(MxActivity activity, XmlHandler handler) {
		// The URL template is filled in by AppConfig; the fetch runs as a ContentLoader task on
		// the shared executor, with this handler given the result.
		String listUrl = AppConfig.replaceUrlParams(activity.getString(R.string.skin_list_url));
		TaskExecutor.getInstance().submit(new ContentLoader(activity, listUrl, handler));
	}

	public MxSkinStoreClientView(MxActivity activity, TabEventListener2 listener) {
		super(activity, listener);
		mUrl = "mx://skstore";
		iconWidth = activity.getResources().getDimensionPixelSize(R.dimen.skin_store_icon_size);
		iconHeight = iconWidth;

		GridView gridView = new GridView(activity);
		// AUTO_FIT with stretched columns fits as many item-width columns as the width allows and
		// spreads out the spare width.
		gridView.setColumnWidth(activity.getResources().getDimensionPixelSize(R.dimen.official_skin_item_width));
		gridView.setNumColumns(GridView.AUTO_FIT);
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.setSelector(R.drawable.qd_item_bg);
		// A cache colour hint of 0 keeps scrolling from painting a solid fill over the background.
		gridView.setCacheColorHint(0);
		adapter = new SkinStoreAdapter(this);
		gridView.setAdapter(adapter);
		setContentView(gridView);
		BackgroundPainter.setBackground(SkinManager.getInstance().getSkinResources(),
				SkinManager.getInstance().getSkinResourceId(R.drawable.list_bg), this);
		// Shows the built-in skin until the list arrives.
		run();

		registerPackageFilter(this);
		MxBroadcastManager.getInstance().registerListener("skin_broadcast", this);
		// Loading starts last, after the receivers are registered.
		loadSkinList(activity, this);
	}

	/**
	 * Reads &lt;item title package vcode vname url iconurl detailurl linkurl/&gt; elements and
	 * fetches their icons, saving each as &lt;skinDir&gt;/&lt;package&gt;.png.
	 */
	@Override
	public void parse(XmlPullParser parser) {
		ArrayList items = new ArrayList();
		HashMap icons = new HashMap();
		try {
			// The loop stays at or below the starting depth and ends with the document; any
			// element other than item is skipped, nested or not.
			int depth = parser.getDepth();
			for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT
					&& parser.getDepth() >= depth; event = parser.next()) {
				if (event != XmlPullParser.START_TAG || !"item".equals(parser.getName())) {
					continue;
				}
				SkinItem item = new SkinItem();
				item.name = parser.getAttributeValue(null, "title");
				item.packageName = parser.getAttributeValue(null, "package");
				item.versionName = parser.getAttributeValue(null, "vname");
				// version repeats the version name.
				item.version = item.versionName;
				item.downloadUrl = parser.getAttributeValue(null, "url");
				item.iconUrl = parser.getAttributeValue(null, "iconurl");
				item.detailUrl = parser.getAttributeValue(null, "detailurl");
				item.linkUrl = parser.getAttributeValue(null, "linkurl");
				try {
					// A missing or non-numeric vcode gives -1 (parseInt throws
					// NumberFormatException on null as well), so any installed version counts as
					// current.
					item.versionCode = Integer.parseInt(parser.getAttributeValue(null, "vcode"));
				} catch (NumberFormatException e) {
					item.versionCode = -1;
				}
				// Items with no package or with this app's own package are dropped; run adds the
				// built-in skin itself.
				if (item.packageName == null || item.packageName.equals(getActivity().getPackageName())) {
					continue;
				}
				if (item.iconUrl != null) {
					Drawable icon = BackgroundPainter.loadDrawable(item.iconUrl);
					File iconFile = new File(AppConfig.skinDir + item.packageName + ".png");
					// The icon is saved and cached only if the target's canonical parent is the
					// skin directory itself; a package name containing "../" or "/" resolves
					// elsewhere and is skipped.
					if (icon != null && isInsideDir(new File(AppConfig.skinDir), iconFile)) {
						Bitmap bitmap = BitmapUtils.toBitmap(icon);
						BackgroundPainter.saveBitmap(bitmap, iconFile.getPath());
						icons.put(item.packageName, bitmap);
					}
				}
				// The item is listed even when its icon could not be fetched or saved.
				items.add(item);
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// New objects are assigned rather than filled in, so run never reads a list that is still
		// being built.
		loadedItems = items;
		loadedIcons = icons;
		// run is posted rather than called here, because it replaces skinItems, which the grid
		// reads on the UI thread.
		handler.post(this);
	}

	/**
	 * The package name comes from the server, so its icon file is written only inside the skin
	 * directory.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			// Canonical forms resolve "..", "." and symbolic links before the comparison:
			// skinDir/../x.png has the parent of skinDir and fails. An I/O error counts as
			// outside.
			return file.getCanonicalFile().getParentFile().equals(dir.getCanonicalFile());
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * On the UI thread: the built-in skin followed by the loaded skins becomes the list.
	 */
	@Override
	public void run() {
		ArrayList items = new ArrayList();
		// The built-in skin has only a package and a name; it is never marked for download, since
		// updateInstallState starts at 1.
		SkinItem builtIn = new SkinItem();
		builtIn.packageName = getActivity().getPackageName();
		builtIn.name = SkinManager.getInstance().getSkinName(builtIn.packageName);
		items.add(builtIn);
		items.addAll(loadedItems);
		// Icons enter the cache before the grid is told to redraw.
		for (Iterator iterator = loadedIcons.keySet().iterator(); iterator.hasNext();) {
			String packageName = (String) iterator.next();
			bitmapCache.putBitmap(packageName, (Bitmap) loadedIcons.get(packageName));
		}
		skinItems = items;
		updateInstallState();
		// The grid redraws through message 1 once the list and install state are set.
		handler.sendEmptyMessage(1);
	}

	/**
	 * A skin is to download when its package is missing or older than the store's; an older
	 * installed one is marked new.
	 */
	private void updateInstallState() {
		for (int i = 1; i < skinItems.size(); i++) {
			SkinItem item = (SkinItem) skinItems.get(i);
			try {
				// Example: installed versionCode 3 and store vcode 5 set needDownload and isNew to
				// true; 5 and 5 set both to false.
				int installed = getActivity().getPackageManager().getPackageInfo(item.packageName, 0).versionCode;
				item.needDownload = installed < item.versionCode;
				item.isNew = item.needDownload;
			} catch (PackageManager.NameNotFoundException e) {
				// A missing package needs downloading but is not marked new; the new mark is only
				// for updates.
				item.needDownload = true;
				item.isNew = false;
			}
		}
	}

	@Override
	public void onReceiveAction(Context context, Intent intent) {
		// A package being added or removed changes install state; a skin change only needs a
		// redraw, e.g. to move the current-skin mark.
		if (!"skin_broadcast".equals(intent.getAction())) {
			updateInstallState();
		}
		handler.sendEmptyMessage(1);
	}

	@Override
	protected void doLoadUrl(String url) {
	}

	@Override
	public String getTitle() {
		return getActivity().getString(R.string.skin_store_title);
	}

	@Override
	public void destory() {
		// Broadcasts are stopped before the view is torn down.
		MxBroadcastManager.getInstance().unregisterListener(this);
		super.destory();
	}

	/**
	 * Grid cell of one store skin: icon and name, the current-skin mark, the new mark and the
	 * download or use button.
	 */
	final class ReOfficalSKinItemView extends FrameLayout {
		final MxSkinStoreClientView storeView = MxSkinStoreClientView.this;
		View itemRoot;
		TextView titleView;
		ImageView actionButton;
		View newFlag;

		ReOfficalSKinItemView(Context context) {
			super(context);
			// inflate with this as root attaches the layout to the cell and returns the cell, so
			// the lookups below search the inflated layout.
			itemRoot = View.inflate(context, R.layout.re_official_item_view, this);
			titleView = (TextView) itemRoot.findViewById(R.id.skin_content);
			actionButton = (ImageView) itemRoot.findViewById(R.id.state);
			newFlag = itemRoot.findViewById(R.id.icon_update);
			// The button gets its own listener holding this cell; taps elsewhere on the cell are
			// left to the grid.
			actionButton.setOnClickListener(new SkinItemActionListener(this));
			// The cell uses the same width dimension the grid uses for its columns.
			setLayoutParams(new AbsListView.LayoutParams(
					getResources().getDimensionPixelSize(R.dimen.official_skin_item_width),
					getResources().getDimensionPixelSize(R.dimen.official_skin_item_height)));
		}
	}
}
