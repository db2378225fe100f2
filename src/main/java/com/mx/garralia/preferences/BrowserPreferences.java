/*
 * Holds the browser's settings as fields of one lazily created instance, filled from the default
 * SharedPreferences. init must run before load or updateFromPreferences, because they read the
 * context and preferences it sets. Each update rewrites the fields, passes the preferences to the
 * multi-SDK configurator if there is one, and then notifies the observers. The get and put helpers
 * read and write single keys directly and do not touch the fields or the observers.
 */
package com.mx.garralia.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebSettings;

import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.multiplesdk.WebClientViewFactory;
import com.mx.garralia.multiplesdk.WebViewConfigurator;

import java.util.HashMap;
import java.util.Observable;

/**
 * The browser settings, kept in the app's default SharedPreferences. load/updateFromPreferences copy
 * the stored values into the fields and notify the observers (WebSettingsObserver for every bound
 * WebSettings, and the window's observers).
 */
public class BrowserPreferences extends Observable
{
	/**
	 * Created by the first getInstance call and reused after that.
	 */
	private static BrowserPreferences instance = null;

	/**
	 * Used as userAgent when ua_type is "iphone". DESKTOP_USER_AGENT is used when it is "desktop".
	 */
	private static final String IPHONE_USER_AGENT = "Mozilla/5.0 (iPhone; U; CPU iPhone OS 4_0 like Mac OS X; en-us) AppleWebKit/532.9 (KHTML, like Gecko) Version/4.0.5 Mobile/8A293 Safari/6531.22.7";

	private static final String DESKTOP_USER_AGENT = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/534.24 (KHTML, like Gecko) Chrome/11.0.696.34 Safari/534.24";

	// Copied into every bound WebSettings by WebSettingsObserver
	static int minimumFontSize = 8;
	static int minimumLogicalFontSize = 8;
	static int defaultFontSize = 16;
	static int defaultFixedFontSize = 13;
	/**
	 * textSize is the only one of these statics that updateFromPreferences sets. Because it is
	 * static, one value is shared by every bound WebSettings.
	 */
	static WebSettings.TextSize textSize = WebSettings.TextSize.NORMAL;

	WebSettings.LayoutAlgorithm layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS;
	String userAgent = null;
	/**
	 * useWideViewPort, pluginsEnabled, pluginsPath, navDump and lightTouchEnabled are not read by
	 * updateFromPreferences, so they keep these values.
	 */
	boolean useWideViewPort = true;
	boolean loadsImagesAutomatically = true;
	boolean javaScriptEnabled = true;
	boolean pluginsEnabled = true;
	String pluginsPath = "";
	boolean javaScriptCanOpenWindowsAutomatically = false;
	String defaultTextEncoding = "Latin-1";
	boolean navDump = false;
	boolean lightTouchEnabled = false;
	boolean saveFormData = true;
	boolean savePassword = true;
	private boolean sslWarningEnabled = true;

	public String homePage = "http://www.homepage.example";
	public String downloadPath = "";
	public OrientationMode orientation = OrientationMode.Auto;
	public SyncMode syncMode = SyncMode.Auto_WIFI;
	public String gestureMode = "open";
	public String underlineMode = "default";
	public boolean nightModeEnabled = false;
	public boolean nightModeDialogNotPrompt = false;
	public int brightness = 50;
	public int layoutMode = 0;
	public boolean zoomButtonsEnabled = true;
	public boolean coverLayerEnabled = true;
	public boolean nextPageEnabled = true;
	public boolean animationEnabled = false;
	public boolean cacheEnabled = true;
	public boolean gatewayEnabled = false;
	/**
	 * gateRedirect is not read from the preferences either.
	 */
	public boolean gateRedirect = true;
	public boolean preferMarket = true;
	public boolean openLinkTypeFlag = true;
	public boolean showTopButton = true;
	public boolean showBottomButton = true;

	// Side toolbar (page up/down buttons); positions below 0 mean "not moved yet"
	public boolean sideToolbarEnabled = false;
	public boolean volumeKeyPaging = false;
	public int sideToolbarHeight = -1;
	public int portraitX = -1;
	public int portraitY = -1;
	public int landscapeX = -1;
	public int landscapeY = -1;

	// Vote prompt
	public final boolean defaultUpdateCheck = true;
	public final String voteLaterCountsDefault = "0";
	public final String voteLaterDaysDefault = "3";
	public final int voteTotalDaysDefault = 0;
	public int voteTotalDays = 0;
	public String lastUseDay = "";
	public String voteDaysThreshold = "7";

	private Context context;
	private SharedPreferences preferences;
	private WebViewConfigurator webViewConfigurator;
	/**
	 * Lets unbindWebSettings find the observer that bindWebSettings made for the same WebSettings.
	 */
	private HashMap<WebSettings, WebSettingsObserver> webSettingsObservers = new HashMap<WebSettings, WebSettingsObserver>();

	private BrowserPreferences()
	{
	}

	public static BrowserPreferences getInstance()
	{
		if (instance == null)
		{
			instance = new BrowserPreferences();
		}
		return instance;
	}

	public final void init(Context context)
	{
		// The application context is kept because this instance outlives any single caller's
		// activity.
		this.context = context.getApplicationContext();
		this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
		this.webViewConfigurator = WebClientViewFactory.getInstance().getWebSettingsConfigurator();
		// The factory may give no configurator, so every use of it checks for null.
		if (webViewConfigurator != null)
		{
			webViewConfigurator.applyContext(this.context);
		}
		UserAgentManager.getInstance().init(this.context);
	}

	public final void load()
	{
		// Before init, preferences is null and this throws NullPointerException.
		updateFromPreferences(preferences);
	}

	/**
	 * Reads every setting from the given preferences and tells the observers.
	 */
	public final void updateFromPreferences(SharedPreferences sp)
	{
		homePage = sp.getString("default_homepage_setting", "http://www.homepage.example");
		// The default path comes from a string resource, so the context set by init is needed.
		downloadPath = sp.getString("default_download_path", context.getString(R.string.default_download_path));
		// valueOf throws IllegalArgumentException if the stored name is not a constant. The fields
		// set above stay changed, and the observers are not told.
		orientation = OrientationMode.valueOf(sp.getString("browser_screen_orientation_type", OrientationMode.Auto.name()));
		syncMode = SyncMode.valueOf(sp.getString("sync_type", SyncMode.Auto_WIFI.name()));
		gestureMode = sp.getString("gesture_mode", "open");
		underlineMode = sp.getString("hide_underline", "default");
		nightModeEnabled = sp.getBoolean("night_mode", false);
		nightModeDialogNotPrompt = sp.getBoolean("night_mode_dialog_not_prompt", false);
		// These two are stored as text. Non-numeric text throws NumberFormatException here,
		// leaving a partly updated instance with no notification.
		brightness = Integer.parseInt(sp.getString("browser_brightness", "50"));
		layoutMode = Integer.parseInt(sp.getString("layout_mode", "0"));
		zoomButtonsEnabled = sp.getBoolean("show_zoom_buttons", true);
		coverLayerEnabled = sp.getBoolean("cover_layer", true);
		nextPageEnabled = sp.getBoolean("next_page", true);
		animationEnabled = sp.getBoolean("animation", false);
		cacheEnabled = sp.getBoolean("enable_cache", true);
		gatewayEnabled = sp.getBoolean("use_gateway", false);
		preferMarket = sp.getBoolean("prefer_market", true);
		openLinkTypeFlag = sp.getBoolean("webview_load_mode", true);
		showTopButton = sp.getBoolean("show_top_button", true);
		showBottomButton = sp.getBoolean("show_bottom_button", true);

		sideToolbarEnabled = sp.getBoolean("page_up_down", false);
		volumeKeyPaging = sp.getBoolean("page_up_down_volume", false);
		sideToolbarHeight = sp.getInt("page_updown_sidetoolbar_height", -1);
		portraitX = sp.getInt("page_updown_x", -1);
		portraitY = sp.getInt("page_updown_y", -1);
		landscapeX = sp.getInt("page_landscape_updown_x", -1);
		landscapeY = sp.getInt("page_landscape_updown_y", -1);

		voteTotalDays = sp.getInt("browser_vote_total_days", voteTotalDaysDefault);
		lastUseDay = sp.getString("browser_lastuse_day", "");
		voteDaysThreshold = sp.getString("browser_vote_days_threshold", "7");

		// WebSettings values
		textSize = WebSettings.TextSize.valueOf(sp.getString("text_size", "NORMAL"));
		// autofit_pages on (the default) gives NARROW_COLUMNS, which matches the field's starting
		// value. Off gives NORMAL.
		layoutAlgorithm = sp.getBoolean("autofit_pages", true) ? WebSettings.LayoutAlgorithm.NARROW_COLUMNS : WebSettings.LayoutAlgorithm.NORMAL;
		loadsImagesAutomatically = sp.getBoolean("load_images", true);
		javaScriptEnabled = sp.getBoolean("enable_javascript", true);
		// The stored flag is inverted. The default true for block_popup_windows gives false, so
		// scripts cannot open windows.
		javaScriptCanOpenWindowsAutomatically = !sp.getBoolean("block_popup_windows", true);
		defaultTextEncoding = sp.getString("default_text_encoding", "Latin-1");
		saveFormData = sp.getBoolean("save_formdata", true);
		savePassword = sp.getBoolean("remember_passwords", true);
		sslWarningEnabled = sp.getBoolean("show_security_warnings", true);
		// Only "iphone" and "desktop" pick a fixed agent. "android" and any other value fall to
		// null.
		String uaType = sp.getString("ua_type", "android");
		if (uaType.equals("iphone"))
		{
			userAgent = IPHONE_USER_AGENT;
		}
		else if (uaType.equals("desktop"))
		{
			userAgent = DESKTOP_USER_AGENT;
		}
		else
		{
			// null gives the WebView's own agent
			userAgent = null;
		}

		if (webViewConfigurator != null)
		{
			// This runs before notifyObservers, so observers are told only after the configurator
			// has the new preferences.
			webViewConfigurator.applyPreferences(sp);
		}

		// Observable.notifyObservers does nothing unless setChanged came first. It clears the flag
		// again after notifying.
		setChanged();
		notifyObservers();
	}

	public final boolean isSslWarningEnabled()
	{
		return sslWarningEnabled;
	}

	public final WebViewConfigurator getMultiSdkSettings()
	{
		return webViewConfigurator;
	}

	/**
	 * Keeps the settings in step with the preferences from now on; the caller applies the current
	 * values by calling update on the returned observer.
	 */
	public final WebSettingsObserver bindWebSettings(WebSettings settings)
	{
		WebSettingsObserver observer = new WebSettingsObserver(settings);
		webSettingsObservers.put(settings, observer);
		addObserver(observer);
		return observer;
	}

	public final void unbindWebSettings(WebSettings settings)
	{
		// For settings that were never bound, remove gives null and deleteObserver removes
		// nothing.
		deleteObserver(webSettingsObservers.remove(settings));
	}

	public final String getString(String key, String defValue)
	{
		return preferences.getString(key, defValue);
	}

	public final int getInt(String key, int defValue)
	{
		return preferences.getInt(key, defValue);
	}

	public final boolean getBoolean(String key, boolean defValue)
	{
		return preferences.getBoolean(key, defValue);
	}

	public final void putString(String key, String value)
	{
		// commit writes before returning. The fields change only on a later load or
		// updateFromPreferences, and no observer is told.
		preferences.edit().putString(key, value).commit();
	}

	public final void putInt(String key, int value)
	{
		preferences.edit().putInt(key, value).commit();
	}

	public final void putBoolean(String key, boolean value)
	{
		preferences.edit().putBoolean(key, value).commit();
	}
}
