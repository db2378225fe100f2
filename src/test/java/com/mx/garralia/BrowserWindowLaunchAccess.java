package com.mx.garralia;

/** Lets tests in sub-packages start the app the way BrowserWindowLaunch does. */
public final class BrowserWindowLaunchAccess {
	private BrowserWindowLaunchAccess() {
	}

	public static MxBrowserActivity launch() throws Exception {
		return BrowserWindowLaunch.launch();
	}
}
