/*
 * Keeps two name-keyed registries for web views: JsObjects bound as JavaScript interfaces, and
 * JsCode scripts run by loading their javascript: URL. registerJsObject(String) builds a
 * LocalJsCode with the context stored by init, which is null until init runs. An object that is
 * also JsCode goes into both maps under one name. Registering a name again replaces the earlier
 * entry.
 */
package com.mx.cyvonor;

import android.content.Context;
import android.webkit.WebView;

import java.util.HashMap;

public class JsInterface {
	private static JsInterface instance = null;
	private Context context = null;
	private HashMap<String, JsObject> jsObjects = new HashMap<String, JsObject>();
	private HashMap<String, JsCode> jsCodes = new HashMap<String, JsCode>();

	public static JsInterface getInstance() {
		if (instance == null) {
			instance = new JsInterface();
		}
		return instance;
	}

	public void init(Context con) {
		context = con;
	}

	public void registerJsObject(String jsName) {
		jsCodes.put(jsName, new LocalJsCode(jsName, context));
	}

	public void registerJsObject(JsObject obj) {
		jsObjects.put(obj.getObjectName(), obj);
		if (obj instanceof JsCode) {
			jsCodes.put(obj.getObjectName(), (JsCode) obj);
		}
	}

	public JsObject getJsObject(String name) {
		return jsObjects.get(name);
	}

	public void installJsObject(WebView view, String name) {
		view.addJavascriptInterface(jsObjects.get(name), name);
	}

	public void runJsCodeWithName(WebView view, String name) {
		// A name with no registered code throws NullPointerException here.
		view.loadUrl(jsCodes.get(name).getJsCode());
	}

	public interface JsObject {
		public String getObjectName();
	}

	public interface JsCode {
		public String getJsCode();

		public String getObjectName();
	}
}
