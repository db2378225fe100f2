package com.mx.garralia.addons;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mx.garralia.AppConfig;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.TabEventListener2;
import com.mx.garralia.download.DownloadManager;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.util.BackgroundPainter;
import com.mx.garralia.util.BitmapUtils;
import com.mx.garralia.task.ContentLoader;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.braretro.MxActionReceiver;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxBroadcastManager;
import com.mx.braretro.SkinManager;
import com.mx.braretro.TaskExecutor;
import com.mx.braretro.resource.XmlHandler;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MxAddonsListClientView extends MxBrowserClientView implements MxActionReceiver{

	AddonListAdapter adapter;
	ListView appList;
	XmlHandler downloadListener = null;
	/**
	 * Collections.synchronizedList synchronizes single calls, but the scan, remove and add in
	 * moveToFront are not one atomic step.
	 */
	List productList = Collections.synchronizedList(new ArrayList());;
	
	public MxAddonsListClientView(MxActivity context, TabEventListener2 controller) {
		super(context,controller);
		mUrl = "mx://addons/market";
		
		LinearLayout layout = (LinearLayout)context.getLayoutInflater().inflate(R.layout.mx_apps, null);
		appList = (ListView) layout.findViewById(R.id.apps_list);
		appList.setOnItemClickListener(new AddonItemClickListener(this));
		applySkinBackground();
		appList.setDivider(null);

		adapter = new AddonListAdapter(this);
		appList.setAdapter(adapter);
		
		setContentView(layout);
		
		downloadListener = new AddonListParser(this);
		// The return value is discarded; the idle handler below goes on the queue of the thread
		// running this constructor.
		getActivity().getMainLooper();
		Looper.myQueue().addIdleHandler(new AddonsIdleHandler(this));

		// These three action names are the ones onReceiveAction tests for.
		MxBroadcastManager.getInstance().registerListener("com.mx.garralia.addon.PACKAGE_ADDED", this);
		MxBroadcastManager.getInstance().registerListener("com.mx.garralia.addon.PACKAGE_REMOVED", this);
		MxBroadcastManager.getInstance().registerListener("skin_broadcast", this);
	}
	
	private void moveToFront(String packageName){
		int findid = -1;
		// Scans the whole list and keeps the last matching index; for example, a match at index 3
		// moves entry 3 to index 0 and shifts entries 0 to 2 down by one.
		for (int i=0;i<productList.size();i++){
			findid = ((AddonEntry)productList.get(i)).packageName.equals(packageName)?i:findid;
		}
		// findid > 0 skips both the no-match value -1 and an entry already at index 0.
		if (findid > 0){
			AddonEntry item = (AddonEntry) productList.remove(findid);
			productList.add(0,item);
		}
	}
	@Override
	public void afterActive() {
		super.afterActive();
		adapter.notifyDataSetChanged(); //refresh the data if /add/install or uninstall some addons.
	}
	
	@Override
	protected void onLoadFinish() {
		super.onLoadFinish();
		moveToFront(selectedPackage); //make sure the latest install or uninstall addon is on the top of listview
	}
	
	/**
	 * Set from the pkg query parameter on each doLoadUrl call; null when the URL has no pkg.
	 */
	private String selectedPackage = null;
	@Override
	protected void doLoadUrl(String url) {
		// Nothing is fetched here; the URL is used only to read pkg and reorder the list.
		selectedPackage = (String) getQueryData(url).get("pkg");
		if (selectedPackage != null){
			moveToFront(selectedPackage);
			adapter.notifyDataSetChanged(); //refresh the data from data
		}
	}
	@Override
	public void notifyUpdateProgress(int percent) {
		// The field is set on the calling thread and the view update is posted with runOnUiThread,
		// so this can be called from a background loader.
		mLoadingProgress = percent;
		getActivity().runOnUiThread(new ClientViewStateRunnable(this,percent));
	}

	private void applySkinBackground() {
		// Night mode uses the app's own night drawable; otherwise the current skin's version of
		// list_bg is resolved through SkinManager.
		if(BrowserPreferences.getInstance().nightModeEnabled){
			BackgroundPainter.setBackground(getResources(), R.drawable.list_bg_night, this);
		}else{
		BackgroundPainter.setBackground(SkinManager.getInstance().getSkinResources(), SkinManager.getInstance().getSkinResourceId(R.drawable.list_bg), this);
		}
	}
	
	@Override
	public void onReceiveAction(Context context, Intent intent) {
		if(intent.getAction().equals("skin_broadcast")){
			// Clears the list's own background before the client view's background is repainted
			// for the new skin.
			appList.setBackgroundDrawable(null);
			applySkinBackground();
		}else if (intent.getAction().equals("com.mx.garralia.addon.PACKAGE_ADDED") 
				  || intent.getAction().equals("com.mx.garralia.addon.PACKAGE_REMOVED")){
			// Add and remove broadcasts only redraw the rows; productList is not reloaded here.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public String getTitle() {
		return getActivity().getString(R.string.menu_addons);
	}

	/**
	 * Progress is reported first, then AddAddonRunnable is posted to the UI thread to add the
	 * entry.
	 */
	static void onFoundProduct(MxAddonsListClientView view, AddonEntry entry, int progress) {
		Log.i("clientView", "onFoundProduct :" + entry.addonName);
		view.notifyUpdateProgress(progress);
		AddAddonRunnable runnable = new AddAddonRunnable(view, entry);
		view.getActivity().runOnUiThread(runnable);
	}

	static void openProduct(MxAddonsListClientView view, AddonEntry entry, boolean openPage) {
		boolean hasMarket = AddonUtils.isMarketInstalled(view.getContext());
		// outside Chinese locales the market app is preferred when it is available
		if (!AppConfig.getSystemLanguage().contains("zh") && hasMarket && BrowserPreferences.getInstance().preferMarket) {
			AddonUtils.openMarket(view.getContext(), entry.packageName);
		} else if (openPage) {
			view.openNewUrl(entry.detailUrl);
		} else {
			// Otherwise the APK is downloaded directly after replaceUrlParams fills in URL
			// parameters; the file name is the add-on name plus the version name plus .apk, so Foo
			// with 1.2 gives Foo1.2.apk.
			String downloadUrl = AppConfig.getInstance().replaceUrlParams(entry.downloadUrl);
			view.showToastMessage(view.getResources().getString(R.string.start_download_tip));
			DownloadManager.startDownload(view.getActivity(), downloadUrl, entry.addonName + entry.versionName + ".apk", 3, Boolean.valueOf(false), false);
		}
	}

	static void loadProductList(MxAddonsListClientView view, String url) {
			// The fetch runs on TaskExecutor, and results go to downloadListener rather than being
			// returned here.
			ContentLoader request = new ContentLoader(view.getActivity(), url, view.downloadListener);
			TaskExecutor.getInstance().execute(request);
	}

	/**
	 * Icons are loaded one after another on the calling thread; only the adapter refresh is posted
	 * to the UI thread.
	 */
	static void loadIcons(MxAddonsListClientView view, ArrayList urls) {
		if (urls.size() > 0) {
			for (String url : (ArrayList<String>) urls) {
				// look in the local icon cache first, then fetch and cache it
				String cacheKey = AppConfig.iconCachePath + URLEncoder.encode(url);
				// The cache key is the icon cache path plus the URL-encoded URL, so each URL maps
				// to its own file name.
				Drawable drawable = BackgroundPainter.loadDrawable(cacheKey);
				if (drawable == null) {
					drawable = BackgroundPainter.loadDrawable(url);
					if (drawable != null) {
						// Only icons fetched from the URL are written back; a cache hit is not
						// saved again.
						BackgroundPainter.saveBitmap(BitmapUtils.toBitmap(drawable), cacheKey);
					}
				}
				if (drawable != null) {
					// Icons that fail to load are skipped without notice, and a refresh is posted
					// for each icon that loads, so n loaded icons post n refreshes.
					view.adapter.cacheIcon(url, drawable);
					view.getActivity().runOnUiThread(new AdapterRefreshTask(view));
				}
			}
		}
	}
}
