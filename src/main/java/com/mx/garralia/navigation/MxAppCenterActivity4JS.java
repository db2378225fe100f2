package com.mx.garralia.navigation;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.mx.garralia.widget.ProgressBar;
import com.mx.cyvonor.JsInterface;

/**
 * The page-based app center: the center's page in a WebView that talks to the browser through the
 * "MXJSObject" script object. Links inside the center stay here; an app's page opens in
 * MxAppCenterActivity4JSWebView.
 */
public class MxAppCenterActivity4JS extends Activity {

	static final String CENTER_URL = "http://apps.example/webapp/";

	WebView webView;

	/** The URL the page last started loading. */
	String currentUrl;

	private ProgressBar progressBar;

	/**
	 * Links within the center's page stay in this activity; web apps install only from there.
	 */
	public static boolean isCenterUrl(String url) {
		return url.startsWith(CENTER_URL);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout frame = new FrameLayout(this);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		new WebViewCacheConfigurator(this, webView);
		webView.setWebViewClient(new AppCenterWebViewClient(this));
		webView.setWebChromeClient(new AppCenterChromeClient(this));
		JsInterface.getInstance().installJsObject(webView, "MXJSObject");
		new JsResultHandler(this);
		frame.addView(webView);
		progressBar = ProgressBar.addFullScreenBar(this, frame);
		setContentView(frame);
		webView.loadUrl(CENTER_URL);
	}

	/**
	 * The bar shows while a page loads and hides once it has finished.
	 */
	final void updateProgress(int progress) {
		progressBar.showLoadProgress(progress);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView.destroy();
	}
}
