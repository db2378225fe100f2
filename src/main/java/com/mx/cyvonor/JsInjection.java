/*
 * Produces a javascript: URL that, once loaded in a web view, fills the page's first form with
 * device id, app version, channel, model and OS version, adding a hidden input for any of these
 * names the form lacks; a page without a form is left unchanged.
 */
package com.mx.cyvonor;

import android.content.Context;

import com.mx.garralia.AppConfig;

import org.json.JSONObject;

/**
 * Script loaded into the feedback page: it fills the form with this device's details.
 */
public class JsInjection {
	private static JsInjection instance = null;
	private Context context = null;

	private JsInjection(Context con) {
		context = con;
	}

	public static JsInjection getInstance(Context con) {
		if (instance == null) {
			instance = new JsInjection(con.getApplicationContext());
		}
		return instance;
	}

	/**
	 * JSONObject.quote turns each value into a valid JS string literal, escaping any quotes and
	 * backslashes it holds.
	 */
	public String getJs4FeedBackPage() {
		return "javascript:(function(){var f=document.forms[0];if(!f)return;"
				+ "function put(n,v){var e=f.elements[n];if(!e){e=document.createElement('input');"
				+ "e.type='hidden';e.name=n;f.appendChild(e);}e.value=v;}"
				+ "put('deviceid'," + JSONObject.quote(String.valueOf(AppConfig.deviceId)) + ");"
				+ "put('version'," + JSONObject.quote(AppConfig.readAppVersionName(context)) + ");"
				+ "put('channel'," + JSONObject.quote(String.valueOf(AppConfig.channelId)) + ");"
				+ "put('model'," + JSONObject.quote(String.valueOf(AppConfig.deviceModel)) + ");"
				+ "put('os'," + JSONObject.quote(String.valueOf(AppConfig.osVersion)) + ");"
				+ "})();";
	}
}
