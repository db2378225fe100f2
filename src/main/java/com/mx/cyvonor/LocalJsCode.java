/*
 * Supplies one bundled script, read by name from the app's assets under js/, as a javascript: URL
 * string, and reads the file at most once per instance.
 */
package com.mx.cyvonor;

import android.content.Context;

import com.mx.garralia.util.StreamUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LocalJsCode implements JsInterface.JsCode {
	Context context = null;
	String mJsName = null;
	String mJsCode = null;

	public LocalJsCode(String jsName, Context con) {
		mJsName = jsName;
		context = con;
	}

	@Override
	public String getJsCode() {
		// Caches on first call; if the asset read fails, the text becomes javascript:null and that
		// is cached too.
		if (null == mJsCode) {
			mJsCode = "javascript:" + getFromAssets("js/" + mJsName + ".js");
		}
		return mJsCode;
	}

	@Override
	public String getObjectName() {
		// The object name is the same string as the script name given to the constructor.
		return mJsName;
	}

	private String getFromAssets(String fileName) {
		String Result = null;
		try {
			// Paths are relative to the assets root, so a jsName of readpc opens js/readpc.js.
			InputStream in = context.getAssets().open(fileName);
			Result = StreamUtil.readStream(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Result;
	}

	private int getRawId(String code) {
		return context.getResources().getIdentifier(code, "raw", context.getPackageName());
	}

	private String getFromRaw(int fileId) {
		String Result = null;
		StringBuffer sb = null;
		try {
			InputStreamReader inputReader = new InputStreamReader(
					context.getResources().openRawResource(fileId));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			Result = "";
			sb = new StringBuffer();
			while ((line = bufReader.readLine()) != null)
				sb.append(line);
			bufReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Result = sb.toString();
		return Result;
	}
}
