/*
 * Gathers the string names shared between Java and page scripts: keys for bundled script code,
 * names of objects exposed to scripts, and callback names.
 */
package com.mx.cyvonor;

public final class JsObjectDefine {
	
	/**
	 * Script code keys are bare lowercase names without folder or extension, the form LocalJsCode
	 * turns into a path, so a name such as readpc becomes js/readpc.js.
	 */
	public final static String JS_CODE_SHOW_UNDERLINE = "showunderline";
	public final static String JS_CODE_HIDE_UNDERLINE = "hiderunderline";
	public final static String JS_CODE_NIGHTMODE = "nightmode";
	public final static String JS_CODE_DAYTIMEMODE = "daytimemode";
	public final static String JS_CODE_FAKE_HTML5TEST = "fakehtml5test";
	public final static String JS_CODE_WEBVIEWINIT = "webviewinit";
	public final static String JS_CODE_READ_MODE_UTILS = "readutils";
	public final static String JS_CODE_READ_MODE_CORE_MOB = "readmobile";
	public final static String JS_CODE_READ_MODE_CORE_PC = "readpc";
	public final static String JS_CODE_READ_MODE_NIGHT= "readnight";
	public final static String JS_CODE_TIMERREFRESH = "test_timerrefresh";
	public static final String JS_CODE_APPLICATIONCENTER = "applicationcenter";
	 
	
	//JS对象,回调函数
	public final static String JS_OBJECT_MXBROWSER = "mmbrowser";
	public static final String JS_OBJECT_GUEST = "guest";
	
	/**
	 * The only mixed-case value; script identifiers are case sensitive, so its exact spelling
	 * counts.
	 */
	public final static String JS_CALLBACK_APPCENTER_LOCALIMPL = "MXJSObject";
	
	public static final String JS_CALLBACK_NEXT_PAGE = "nextpage";
	public static final String JS_CALLBACK_SHOW_SOURCE = "showsource";
	public static final String JS_CALLBACK_READ_MODE_NEXT = "readnext";
	public static final String JS_CALLBACK_READ_MODE_DETECT = "readdetect";
	public static final String JS_CALLBACK_WML_SNIFFER = "wmlsniffer";
	
	public final static String JS_OBJECT_READ_MODE_READ_HTML = "readmode";
	
}
