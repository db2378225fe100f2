/*
 * Holds process-wide settings in static fields. The static initializer fills device data, server
 * URL templates and default storage paths. init then replaces them with the channel, version,
 * device id, locale and the directories it chose and created. Callers need
 * getInstance().init(context) before trusting most fields, because until then they hold defaults
 * such as "UNKNOWN", 0 or the /sdcard paths. Instance methods read the stored context, so they
 * also need init first. URL templates carry %name% placeholders that replaceUrlParams fills from
 * the static fields.
 */
package com.mx.garralia;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.mx.calnovan.ReflectionUtil;
import com.mx.calnovan.ReflectionWrapException;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

public final class AppConfig {
	public static String packageName;
	public static int versionCode;
	public static String updateUrl;
	public static String channelIdAlt;
	public static String country;
	public static String channelId;
	public static String dataDir;
	public static String statisticDir;
	public static String appVersionName;
	public static String deviceId;
	public static final String osRelease;
	private static String bannerDir;
	private static String updateUrlFallback;
	public static String statisticsUiDir;
	public static String skinDir;
	private static String helpUrl;
	/**
	 * Set by init. Every instance method that reaches preferences, resources or system services
	 * goes through it.
	 */
	private Context appContext;
	public static String bugReportUrl;
	public static String downloadDir;
	public static String feedbackUrl;
	private static String deviceManufacturer;
	public static String releaseDate;
	/**
	 * getInstance creates this on its first call, with no locking.
	 */
	private static AppConfig instance;
	public static String diySkinDir;
	private static String crawlerDir;
	public boolean secondaryFlag;
	public static String filesDir;
	public static int revision;
	public static String voteUrl;
	public static final String osVersion;
	public static final int sdkVersion;
	public static String voteStatusUrl;
	public static String tempDir;
	public static String resourceDir;
	public static String iconCachePath;
	public static String language;
	public boolean primaryFlag;
	public static final String deviceModel;

	static {
		// Runs on class load. SDK level and manufacturer are read through reflection, so a missing
		// field yields 0 or "UNKNOWN" instead of an exception.
		versionCode = 0;
		deviceId = null;
		instance = null;
		sdkVersion = getSdkVersion();
		osRelease = Build.VERSION.RELEASE;
		deviceManufacturer = getManufacturer();
		channelId = "UNKNOWN";
		channelIdAlt = "UNKNOWN";
		releaseDate = "UNKNOWN";
		revision = 0;
		deviceModel = Build.MODEL;
		osVersion = Build.VERSION.RELEASE;
		updateUrl = "http://portal.example/mxbrowser/update.jsp?source_type=diy&channelid=%channelid%&revision=%revision%&version_code=%version_code%&language=%language%&country=%country%&update_version=1&imei=%imei%";
		updateUrlFallback = "http://portal-global.example/mxbrowser/update.jsp?source_type=diy&channelid=%channelid%&revision=%revision%&version_code=%version_code%&language=%language%&country=%country%&update_version=1&imei=%imei%";
		helpUrl = null;
		feedbackUrl = "http://portal.example/feedback/feedback.php";
		bugReportUrl = "http://portal.example/bugcollect/bugreport.php";
		filesDir = "";
		bannerDir = "/banners/";
		voteUrl = "http://portal.example/mxbrowser/vote.php?imei=%imei%";
		voteStatusUrl = "http://portal.example/mxbrowser/vote.php?imei=%imei%&status=%status%";
		dataDir = "/sdcard/MxBrowser/Data/";
		statisticDir = "/sdcard/MxBrowser/Data/Statistic/";
		// Built from the default dataDir here; init builds it again once it has picked dataDir.
		skinDir = dataDir + "Skin/";
		downloadDir = "/sdcard/MxBrowser/Downloads/";
		tempDir = "/sdcard/MxBrowser/Temp/";
		statisticsUiDir = "/sdcard/MxBrowser/Data/StatisticsUi/";
		crawlerDir = "/sdcard/MxBrowser/Data/Crawler/";
		diySkinDir = "/sdcard/MxBrowser/diySKin/.nomedia/";
	}

	public AppConfig() {
		primaryFlag = false;
		secondaryFlag = false;
		appContext = null;
	}

	public static AppConfig getInstance() {
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}

	/**
	 * Stores the context first, because every helper called below reads appContext.
	 */
	public final void init(Context context) {
		appContext = context;
		// The body runs only while versionCode is still 0, so a successful init makes later calls
		// do nothing.
		if (versionCode == 0) {
			try {
				String loadChannelId = null;
				loadChannelId = PreferenceManager.getDefaultSharedPreferences(appContext).getString("channelId", "");
				// A stored channel that is blank, or equal to getChannelMetaData's failure
				// default, counts as unset, so the manifest value is read and saved. If that
				// lookup fails again, the default is saved and the next init tries again.
				if (loadChannelId == null || loadChannelId.trim().equals("") || loadChannelId.trim().equals("maxthon")) {
					loadChannelId = getChannelMetaData("channelId");
					PreferenceManager.getDefaultSharedPreferences(appContext).edit().putString("channelId", loadChannelId).commit();
				}
				channelId = loadChannelId;
				channelIdAlt = getChannelMetaData("_channelid");
				releaseDate = getMetaStringSafe("releaseDate");
				revision = getRevision();
				appVersionName = readAppVersionName(appContext);
				// The same local now carries the device id: the telephony id if present, otherwise
				// the Wi-Fi MAC without colons.
				loadChannelId = ((TelephonyManager)appContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
				if (loadChannelId == null) {
					loadChannelId = getMacAddress();
				}
				deviceId = loadChannelId;
				// versionCode is set only after the earlier steps succeed. An exception before
				// this line leaves it 0, so a later init call retries from the start.
				versionCode = getVersionCode();
				packageName = appContext.getPackageName();
				filesDir = appContext.getFilesDir().getAbsolutePath();
				resourceDir = filesDir + "/resources";
				ensureDirectory(resourceDir);
				iconCachePath = appContext.getCacheDir().getAbsolutePath() + "/icons/";
				ensureDirectory(iconCachePath);
				language = getLocaleLanguage();
				country = getCountry();
				// Any non-null language other than "zh" switches to the fallback update URL before
				// its placeholders are filled. A null language keeps the default URL.
				if (language != null && !language.equals("zh")) {
					updateUrl = updateUrlFallback;
				}
				// Runs after language and country are read, so %language% and %country% get real
				// values.
				updateUrl = replaceUrlParams(updateUrl);
				voteUrl = voteUrl.replaceAll("%imei%", deviceId);
				voteStatusUrl = voteStatusUrl.replaceAll("%imei%", deviceId);
				String s = "config_url=" + updateUrl + "," + "trace_url" + "=" + bugReportUrl;
				// bannerDir starts as the relative "/banners/" and becomes an absolute path under
				// the app's files directory here.
				bannerDir = appContext.getFilesDir().getAbsolutePath() + bannerDir;
				ensureDirectory(bannerDir);
				// "mounted" is Environment.MEDIA_MOUNTED. With external storage available, every
				// folder lives under the /sdcard tree. Otherwise app-private internal paths are
				// used.
				if ("mounted".equals(Environment.getExternalStorageState())) {
					dataDir = "/sdcard/MxBrowser/Data/";
					ensureDirectory(dataDir);
					downloadDir = "/sdcard/MxBrowser/Downloads/";
					ensureDirectory(downloadDir);
					tempDir = "/sdcard/MxBrowser/Temp/";
					ensureDirectory(tempDir);
					skinDir = dataDir + "Skin/";
					ensureDirectory(skinDir);
					statisticDir = dataDir + "Statistic/";
					ensureDirectory(statisticDir);
					statisticsUiDir = dataDir + "StatisticsUi/";
					ensureDirectory(statisticsUiDir);
					crawlerDir = dataDir + "Crawler/";
					ensureDirectory(crawlerDir);
					ensureDirectory(skinDir + ".nomedia/");
					ensureDirectory(tempDir + ".nomedia/");
					ensureDirectory(diySkinDir);
				} else {
					dataDir = appContext.getDir("data", Context.MODE_PRIVATE).getAbsolutePath();
					downloadDir = Environment.getDownloadCacheDirectory().getAbsolutePath();
					tempDir = appContext.getCacheDir().getAbsolutePath() + "/";
					skinDir = "/data/data/" + appContext.getPackageName() + "/files/Skin/";
					ensureDirectory(skinDir);
					statisticDir = "/data/data/" + appContext.getPackageName() + "/Data/Statistic/";
					ensureDirectory(statisticDir);
					statisticsUiDir = "/data/data/" + appContext.getPackageName() + "/Data/StatisticsUi/";
					ensureDirectory(statisticsUiDir);
					crawlerDir = "/data/data/" + appContext.getPackageName() + "/Data/Crawler/";
					ensureDirectory(crawlerDir);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Cached after the first call. A saved "help" preference wins; otherwise the Chinese or
	 * English page is picked by the default locale, and a later locale change is not seen.
	 */
	public final String getHelpUrl() {
		if (helpUrl == null) {
			helpUrl = PreferenceManager.getDefaultSharedPreferences(appContext).getString("help", Locale.getDefault().getLanguage().contains("zh") ? "http://portal.example/mxbrowser/help/help_zh.html" : "http://portal.example/mxbrowser/help/help_en.html");
		}
		return helpUrl;
	}

	/**
	 * Builds the path to a file in the app's files folder under /data/data from the package name.
	 */
	public final String getCreateNavPath() {
		return "/data/data/" + appContext.getPackageName() + "/files/create_web_nav.html";
	}

	public final String getLoadNavPath() {
		return "/data/data/" + appContext.getPackageName() + "/files/load_web_nav.html";
	}

	public final String getNewNavPath() {
		return "/data/data/" + appContext.getPackageName() + "/files/newnavigation.html";
	}

	// Placeholders still left unresolved are replaced by a full-width equals sign.
	public static String replaceUrlParams(String url) {
		// Each replaceAll treats its first argument as a regex and its second as a replacement
		// string, in which $ and \ are special. The last pattern removes any leftover "=%name%"
		// together with its equals sign, so "&x=%foo%" becomes "&x＝".
		return url.replaceAll("%channelid%", channelId).replaceAll("%revision%", "" + revision).replaceAll("%version_code%", "" + versionCode).replaceAll("%language%", "" + language).replaceAll("%country%", country).replaceAll("%devices%", deviceManufacturer).replaceAll("%imei%", deviceId).replaceAll("%lan%", language).replaceAll("=%[\\w]+%", "\uff1d");
	}

	public final SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(appContext);
	}

	/**
	 * Creates the directory and any missing parents; a path that already exists is left untouched.
	 */
	private static void ensureDirectory(String dir) {
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
	}

	/**
	 * Returns "" only when the package itself cannot be found. A missing key yields the bundle's
	 * null.
	 */
	private String getMetaStringSafe(String key) {
		String value;
		try {
			value = getMetaData(key);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			value = "";
		}
		return value;
	}

	public final String getLocaleLanguage() {
		return appContext.getResources().getConfiguration().locale.getLanguage();
	}

	public final String getCountry() {
		return appContext.getResources().getConfiguration().locale.getCountry();
	}

	/**
	 * Starts from the default string, which is kept if the package lookup fails. A value beginning
	 * with "max" loses those three letters, so "max123" gives "123", and a missing key gives null.
	 */
	private String getChannelMetaData(String key) {
		String value = "maxthon";
		try {
			value = getMetaData(key);
			if (value != null) {
				if (value.startsWith("max")) {
					value = value.substring(3);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Reads a string from the application's manifest meta-data bundle.
	 */
	private String getMetaData(String key) throws PackageManager.NameNotFoundException {
		return appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(key);
	}

	/**
	 * A missing "revision" key gives Bundle.getInt's 0, and any exception also leaves 0.
	 */
	private int getRevision() {
		int revision = 0;
		try {
			revision = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("revision");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return revision;
	}

	/**
	 * Returns 0 on any failure, which keeps init's guard open for a retry.
	 */
	private int getVersionCode() {
		int versionCode = 0;
		try {
			versionCode = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 8192).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public final String getAppVersionName() {
		return readAppVersionName(appContext);
	}

	/**
	 * Falls back to "1.0" when the package info cannot be read.
	 */
	public static String readAppVersionName(Context context) {
		String versionName;
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 8192).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			versionName = "1.0";
		}
		return versionName;
	}

	public static String getSystemLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * Null when no network is active or the network has no extra info.
	 */
	public final String getNetworkExtraInfo() {
		NetworkInfo info = ((ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		String extraInfo = null;
		if (info != null) {
			extraInfo = info.getExtraInfo();
		}
		return extraInfo;
	}

	/**
	 * Prefers the device id, unless it is a MAC placeholder that many devices share. Otherwise it
	 * uses a random UUID that is stored once under DEVICE_GUID and reused afterwards.
	 */
	public final String getDeviceGuid() {
		String deviceId;
		// "0" is what getMacAddress returns when it cannot read the MAC, so it is treated like a
		// missing id.
		if (TextUtils.isEmpty(AppConfig.deviceId) || "0".equals(AppConfig.deviceId)
				|| "020000000000".equals(AppConfig.deviceId)) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
			deviceId = preferences.getString("DEVICE_GUID", null);
			if (TextUtils.isEmpty(deviceId)) {
				deviceId = UUID.randomUUID().toString();
				// commit writes at once, so later calls and later app runs reuse this GUID.
				preferences.edit().putString("DEVICE_GUID", deviceId).commit();
			}
		} else {
			deviceId = AppConfig.deviceId;
		}
		return deviceId;
	}

	/**
	 * Removes the colons, so "02:00:00:00:00:00" becomes "020000000000". A null Wi-Fi info or
	 * address throws inside the try and leaves "0".
	 */
	private String getMacAddress() {
		WifiInfo wifiInfo = ((WifiManager)appContext.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
		String macAddressMd5 = "0";
		try {
			macAddressMd5 = wifiInfo.getMacAddress().replace(":", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return macAddressMd5;
	}

	/**
	 * Reads Build.MANUFACTURER through reflection and returns "UNKNOWN" when the lookup fails or
	 * the value is null.
	 */
	private static String getManufacturer() {
		String manufacturer = null;
		try {
			manufacturer = (String)ReflectionUtil.getStaticFieldValue(Class.forName("android.os.Build"), "MANUFACTURER");
		} catch (ClassNotFoundException e) {
			String str = "getDeviceManufacturer error:" + e;
		} catch (ReflectionWrapException e) {
			String str = "getDeviceManufacturer error:" + e;
		}
		if (manufacturer == null) {
			manufacturer = "UNKNOWN";
		}
		return manufacturer;
	}

	/**
	 * Tries Build.VERSION.SDK first and falls back to SDK_INT only when SDK is null. Parsing
	 * through toString accepts either a string or an integer, and any failure leaves 0.
	 */
	private static int getSdkVersion() {
		Object ver = null;
		try {
			Class<?> c = Class.forName("android.os.Build$VERSION");
			ver = ReflectionUtil.getStaticFieldValue(c, "SDK");
			if (ver == null) {
				ver = ReflectionUtil.getStaticFieldValue(c, "SDK_INT");
			}
		} catch (ClassNotFoundException e) {
			String str = "getSdkVersion error:" + e;
		} catch (ReflectionWrapException e) {
			String str = "getSdkVersion error:" + e;
		}
		int sdkVersion = 0;
		try {
			if (ver != null) {
				sdkVersion = Integer.parseInt(ver.toString());
			}
		} catch (NumberFormatException e) {
			String str = "getSdkVersion error:" + e;
		}
		return sdkVersion;
	}

	/**
	 * Before init, deviceId and language are null and appear as "null" in the URL.
	 */
	public static String getFeedbackUrl() {
		return feedbackUrl + "?deviceid=" + deviceId + "&lang=" + language;
	}

	public static String getCheckUrl() {
		return feedbackUrl + "?deviceid=" + deviceId + "&action=check" + "&lang=" + language;
	}

	public static String getDetailUrl() {
		return feedbackUrl + "?deviceid=" + deviceId + "&action=get" + "&lang=" + language;
	}
}
