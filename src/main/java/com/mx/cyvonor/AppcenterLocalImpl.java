package com.mx.cyvonor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app center page's native side: the script applicationcenter.js posts each request as a JSON
 * string ({sel, args, callbackId}); the listener answers it through MXScriptObject.nativeCallback.
 */
public class AppcenterLocalImpl implements JsInterface.JsObject {
	private String mName = null;
	private Handler handler = new Handler(Looper.getMainLooper());
	private ResultListener listener = null;

	public AppcenterLocalImpl(String name, Context con) {
		mName = name;
	}

	@Override
	public String getObjectName() {
		return mName;
	}

	public void setResultListener(ResultListener l) {
		listener = l;
	}

	@JavascriptInterface
	public void invoke(final String request) {
		// Script calls arrive off the main thread. Posting moves the handling onto the main
		// thread, where the listener may touch views.
		handler.post(new Runnable() {
			public void run() {
				// The listener is read when the post runs; requests handled while none is set are
				// dropped.
				if (listener == null) {
					return;
				}
				try {
					listener.showResult(new JSONObject(request));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
