package com.mx.garralia.navigation;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.garralia.AppConfig;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.util.BackgroundPainter;
import com.mx.garralia.util.HttpClient2;
import com.mx.garralia.widget.PageChangeListener;
import com.mx.garralia.widget.SlidableScreen;
import com.mx.braretro.TaskExecutor;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The native app center: the categories for the current language from appstore.php as a strip of
 * titles, and one page per category listing its apps from fetchapp.php. Pages are swiped or picked
 * from the strip; a category's apps are loaded when its page is first shown. Every raw answer is
 * kept in the preferences ("sorts" + language, "sort" + category id) and used before the server.
 */
public class MxAppCenterActivity extends Activity implements PageChangeListener {

	static final int[] starViewIds = { R.id.nav_app_star1, R.id.nav_app_star2, R.id.nav_app_star3,
			R.id.nav_app_star4, R.id.nav_app_star5 };

	HttpClient2 httpClient;
	SharedPreferences prefs;
	String language;

	/** The "appcate" array: one {cateid, title} per category. */
	JSONArray categories;
	int categoryCount;

	/** Category ids in page order. */
	ArrayList categoryIds = new ArrayList();

	/** The app list adapter of each category, by category id. */
	HashMap adapters = new HashMap();

	/** The apps of the category being loaded, read by its adapter's loadItems. */
	JSONArray appArray;

	/** The index of the page on screen. */
	int currentIndex = 0;

	TextView statusView;
	SortAdapter adapter;
	SlidableScreen pager;
	private MxDefaultGallery gallery;
	private AppCenterHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nav_app_center);
		statusView = (TextView) findViewById(R.id.app_center_status);
		gallery = (MxDefaultGallery) findViewById(R.id.app_center_sorts);
		pager = new SlidableScreen(this);
		pager.setScreenChangeListener(this);
		((FrameLayout) findViewById(R.id.app_center_pages)).addView(pager);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		language = AppConfig.getInstance().getLocaleLanguage();
		adapter = new SortAdapter(this);
		gallery.setItemClickListener(new CategoryClickListener(this));
		handler = new AppCenterHandler(this);
		// Fetching the categories may go to the network, so it runs on the executor rather than
		// the UI thread.
		TaskExecutor.getInstance().execute(new AppCategoryLoader(this, handler));
	}

	/**
	 * Called once the categories are known: fills the strip and makes one page per category.
	 */
	final void showSubject() {
		statusView.setVisibility(TextView.GONE);
		adapter.loadTitles();
		// Ids are added in the same order as pages, so a page index is also a position in
		// categoryIds. An entry without cateid gets neither.
		for (int i = 0; i < categoryCount; i++) {
			try {
				Integer id = Integer.valueOf(categories.getJSONObject(i).getInt("cateid"));
				AppCenterAdapter appAdapter = new AppCenterAdapter(this);
				categoryIds.add(id);
				adapters.put(id, appAdapter);
				ListView list = new ListView(this);
				list.setAdapter(appAdapter);
				list.setOnItemClickListener(new AppItemClickListener(this, appAdapter));
				pager.addScreen(list);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The strip gets its adapter only after every page exists.
		gallery.setAdapter(adapter);
	}

	/**
	 * Loads the apps of a category into its adapter, then their icons; runs off the UI thread.
	 */
	final synchronized void loadItems(int categoryId) {
		try {
			String key = "sort" + categoryId;
			String apps = prefs.getString(key, null);
			// A cached answer is used without asking the server, so this method never refreshes
			// it.
			if (apps == null) {
				apps = HttpClient2.fetchString("http://apps.example/webapp/fetchapp.php?cateid=" + categoryId);
				// A failed fetch caches nothing.
				if (apps == null) {
					return;
				}
				prefs.edit().putString(key, apps).commit();
			}
			appArray = new JSONObject(apps).getJSONArray("apps");
			AppCenterAdapter appAdapter = (AppCenterAdapter) adapters.get(Integer.valueOf(categoryId));
			appAdapter.loadItems();
			// The list is shown first without icons, then refreshed once every icon is loaded.
			runOnUiThread(new AdapterRefreshRunnable(this, categoryId));
			for (int i = 0; i < appArray.length(); i++) {
				String icon = appArray.getJSONObject(i).getString("icon");
				appAdapter.putIcon(icon, BackgroundPainter.loadDrawable(icon));
			}
			runOnUiThread(new AdapterRefreshTask(this, categoryId));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Follows the pager: the strip marks and shows the category, and its apps are loaded the
	 * first time.
	 */
	@Override
	public void onPageChanged(int fromIndex, int toIndex) {
		currentIndex = toIndex;
		// The strip scrolls before its titles are rebuilt, while they still have their places.
		gallery.scrollToItem(fromIndex, toIndex);
		adapter.setSelectedIndex(toIndex);
		adapter.notifyDataSetChanged();
		AppCenterAdapter appAdapter = (AppCenterAdapter) adapters.get(categoryIds.get(toIndex));
		if (!appAdapter.loaded) {
			// Set before the task starts, so swiping back and forth does not start a second load.
			appAdapter.loaded = true;
			TaskExecutor.getInstance().execute(new ItemLoadTask(this, handler, 8389636 + toIndex, toIndex));
		}
	}
}
