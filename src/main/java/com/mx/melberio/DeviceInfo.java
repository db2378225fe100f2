/*
 * Gathers device and app facts for a lazily created singleton. Static fields read build data when
 * the class loads, and init copies package, telephony, Wi-Fi and locale values from the supplied
 * Context into further static fields. init must run before any instance method, since getLanguage,
 * getCountry, getDeviceGuid and getNetworkExtraInfo all use the stored context. The device
 * identifier is the telephony ID, or else the Wi-Fi MAC without colons. getDeviceGuid falls back
 * again to a random UUID kept in default shared preferences, so the value stays the same across
 * runs.
 */
package com.mx.melberio;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.mx.selvarel.ReflectionException;
import com.mx.selvarel.StaticFieldReader;
import com.mx.selvarel.Logger;

import java.util.Locale;
import java.util.UUID;

public final class DeviceInfo
{
	private static String deviceId;

	private static String appVersionName;
	
	private static String packageName;
	
	private static String language;
	
	private static String country;

	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static DeviceInfo instance = null;

	/**
	 * Computed once when the class loads; it is 0 when the value cannot be read or parsed.
	 */
	private static int sdkVersion = loadSdkVersion();

	private static String osRelease = android.os.Build.VERSION.RELEASE;

	private static String manufacturer = loadManufacturer();

	public static int versionCode = 0;

	public static String appName = "mxnotes";
	
	private static String model = android.os.Build.MODEL;

	private static String releaseVersion = android.os.Build.VERSION.RELEASE;

	private static String reportUrl = "http://mm.vendor-cn.example/bugcollect/bugreport.php";
	
	private static String filesDir = "";

	/**
	 * Set only by init and null until then, so the instance methods that use it throw if they are
	 * called first.
	 */
	private Context context = null;

	public static DeviceInfo getInstance()
	{
		if (instance == null)
			instance = new DeviceInfo();

		return instance;
	}

	public final void init(Context ctx, String appName)
	{
		this.context = ctx;
		// These assignments through this write the shared static fields, so a second init
		// overwrites the values seen by every caller.
		this.appName = appName;
		this.appVersionName = loadVersionName();
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		this.deviceId = tm.getDeviceId();// IMEI
		// When there is no telephony ID, the MAC address is used instead; loadMacAddress itself
		// yields "0" when it cannot read one.
		if (this.deviceId == null)
			this.deviceId = loadMacAddress();
		// Both of these values are cleared so that getDeviceGuid uses its stored UUID instead.
		if ("0".equals(this.deviceId) || "020000000000".equals(this.deviceId))
			this.deviceId = null;
		this.versionCode = loadVersionCode();
		this.packageName = ctx.getPackageName();
		this.filesDir = ctx.getFilesDir().getAbsolutePath();
		// Cached copies of the current locale, while the two getters below read the configuration
		// again on every call.
		this.language = getLanguage();
		this.country = getCountry();
	}
	
	public final String getLanguage()
	{
		Locale locale = context.getResources().getConfiguration().locale;
		return locale.getLanguage();
	}

	public final String getCountry()
	{
		Locale locale = context.getResources().getConfiguration().locale;
		return locale.getCountry();
	}

	private int loadVersionCode()
	{
		int ret = 0;
		try
		{
			ret = context.getPackageManager().getPackageInfo(context.getPackageName(), 8192).versionCode;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return ret;
	}

	private String loadVersionName()
	{
		// This default is returned only when the package lookup throws.
		String ret = "1.0";
		try
		{
			ret = context.getPackageManager().getPackageInfo(context.getPackageName(), 8192).versionName;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return ret;
	}

	public final String getDeviceGuid()
	{
		// Order of preference: the device ID, then the stored preference, then a new UUID that is
		// committed before it is returned.
		String guid = deviceId;
		if (TextUtils.isEmpty(guid))
		{
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			guid = pref.getString("DEVICE_GUID", null);
			if (TextUtils.isEmpty(guid))
			{
				guid = UUID.randomUUID().toString();
				pref.edit().putString("DEVICE_GUID", guid).commit();
			}
		}
		return guid;
	}

	private String loadMacAddress()
	{
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();

		String mac = "0";
		try
		{
			// A null connection info or a null MAC makes this throw, which leaves the result at
			// "0".
			mac = info.getMacAddress().replace(":", "");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return mac;
	}

	private static String loadManufacturer()
	{
		String manufacturer = null;
		
		try
		{
			Class buildClass = Class.forName("android.os.Build");
			manufacturer = (String) StaticFieldReader.getStaticField(buildClass, "MANUFACTURER");
		}
		catch (ClassNotFoundException ex)
		{
			Logger.warn("MxBuild", "getDeviceManufacturer error:" + ex);
		}
		catch (ReflectionException ex)
		{
			Logger.warn("MxBuild", "getDeviceManufacturer error:" + ex);
		}
		
		// For example, a reflection failure leaves manufacturer null, so the method returns
		// "UNKNOWN".
		return manufacturer == null ? "UNKNOWN" : manufacturer;
	}

	private static int loadSdkVersion()
	{
		int s = 0;
		Object sdkint = null;

		try
		{
			Class buildVersion = Class.forName("android.os.Build$VERSION");
			sdkint = StaticFieldReader.getStaticField(buildVersion, "SDK");
			if (sdkint == null)
			{
				// SDK_INT is read only when the SDK read returns null. Either value is parsed
				// through its string form, so "19" and 19 both give 19.
				sdkint = StaticFieldReader.getStaticField(buildVersion, "SDK_INT");
			}
		}
		catch (ClassNotFoundException ex)
		{
			Logger.warn("MxBuild", "getSdkVersion error:" + ex);
		}
		catch (ReflectionException ex)
		{
			Logger.warn("MxBuild", "getSdkVersion error:" + ex);
		}
		
		try
		{
			s = (sdkint != null) ? Integer.parseInt(sdkint.toString()) : 0;

		}
		catch (NumberFormatException ex)
		{
			Logger.warn("MxBuild", "getSdkVersion error:" + ex);
		}

		return s;
	}

	public final String getNetworkExtraInfo()
	{
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo != null)
		{
			// The result is null both when no network is active and when the active network has no
			// extra info.
			return networkInfo.getExtraInfo();
		}

		return null;
	}
}
