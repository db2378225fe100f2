/*
 * Bridges page JavaScript to the app: it returns the device GUID from AppConfig, or downloads a
 * web app package named after the URL's file into /sdcard/webapp/, installs it, reloads the addon
 * manager and shows a toast, after checking the name stays inside that folder.
 */
package com.mx.cyvonor;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import com.mx.garralia.AppConfig;
import com.mx.garralia.addons.AddonManager2;
import com.mx.garralia.navigation.MxAppCenterActivity4JS;
import com.mx.garralia.util.Downloader;
import com.mx.calnovan.DbStringUtils;
import com.mx.calnovan.TextUtil;

public class JsObjMxBrowser implements JsInterface.JsObject {
	private Context mContext = null;

	public JsObjMxBrowser(Context con) {
		mContext = con;
	}

	@Override
	public String getObjectName() {
		return JsObjectDefine.JS_OBJECT_MXBROWSER;
	}
	
	@JavascriptInterface
	public String getDeviceId(){
		return AppConfig.getInstance().getDeviceGuid();
	}
	
	@JavascriptInterface
	public void installWebApp(String url){
		// Any page may call this; only the app center's packages are installed.
		if (!MxAppCenterActivity4JS.isCenterUrl(url)) {
			return;
		}
		String filename = TextUtil.getFileName(url);
		try {
			// Rejects names that escape the folder once resolved, e.g. "../x.zip" resolves to
			// /sdcard/x.zip and returns before downloading.
			if (!isInsideFolder(new File("/sdcard/webapp/"), new File("/sdcard/webapp/" + filename))) {
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		Downloader.download(url, "/sdcard/webapp/" + filename);
		DbStringUtils.installPackage("/sdcard/webapp/" + filename);
		AddonManager2.getInstance().reload();
		Log.i("test", url);
		Toast.makeText(mContext, "webapp installed", Toast.LENGTH_LONG).show();
	}

	private static boolean isInsideFolder(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		// The added separator stops a sibling such as /sdcard/webapp2 from passing, and rejects
		// the folder itself, as with an empty file name.
		return targetPath.startsWith(basePath + File.separator);
	}
}
