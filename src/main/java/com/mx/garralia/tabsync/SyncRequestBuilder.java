/*
 * Builds the JSON bodies posted to the sync server from the current account's device id and the
 * app version name. Each builder returns the JSON text, or null if a put throws JSONException. The
 * builders are static, so the object from getInstance carries no state.
 */
package com.mx.garralia.tabsync;

import com.mx.melberio.AccountManager;
import com.mx.garralia.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public final class SyncRequestBuilder {
	private static SyncRequestBuilder instance = null;
	
	public static SyncRequestBuilder getInstance() {
		if (instance == null) {
			instance = new SyncRequestBuilder();
		}
		return instance;
	}
	
	/**
	 * Sends only device, app "mxa" and device_version; both tasks post this to the version url to
	 * learn the current sync version.
	 */
	public static String buildBaseRequest() {
		String jsonString = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("device", AccountManager.getInstance().getCurrentUser().deviceId);
			jsonObject.put("app", "mxa");
			jsonObject.put("device_version", AppConfig.getInstance().getAppVersionName());
			jsonString = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonString;
	}
	
	/**
	 * Adds hash_key, enc "aes,zip" and the given version to the base fields.
	 */
	public static String buildVersionRequest(int version) {
		String jsonString = null;
		try {
			JSONObject jsonObject = new JSONObject();

			jsonObject.put("app", "mxa");
			jsonObject.put("device", AccountManager.getInstance().getCurrentUser().deviceId);
			jsonObject.put("hash_key", AccountManager.getInstance().getHashKey());
			jsonObject.put("enc", "aes,zip");
			jsonObject.put("device_version", AppConfig.getInstance().getAppVersionName());
			jsonObject.put("version", version);
			jsonString = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonString;
	}

	/**
	 * Extends the version request with the file key and its size in bytes; the other fields match
	 * buildVersionRequest.
	 */
	public static String buildFileRequest(String fileKey, long fileSize,int version) {
		String jsonString = null;
		try {
			JSONObject jsonObject = new JSONObject();

			jsonObject.put("app", "mxa");
			jsonObject.put("device", AccountManager.getInstance().getCurrentUser().deviceId);
			jsonObject.put("hash_key", AccountManager.getInstance().getHashKey());
			jsonObject.put("file_key", fileKey);
			jsonObject.put("file_size", fileSize);
			jsonObject.put("version", version);
			jsonObject.put("enc", "aes,zip");
			jsonObject.put("device_version",AppConfig.getInstance().getAppVersionName());
			jsonString = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonString;
	}
}
